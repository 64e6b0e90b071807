// Stand-in for Minecraft 1.21.1: the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    /**
     * The step values are ignored here, while Minecraft's Direction keeps them and returns them
     * from getStepX, getStepY and getStepZ.
     */
    Direction(String name, int stepX, int stepY, int stepZ) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
