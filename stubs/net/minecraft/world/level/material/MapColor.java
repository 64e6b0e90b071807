// Stand-in for Minecraft 1.21.1: the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);

    public final int id;
    private MapColor(int id, int col) {
        this.id = id;
    }
}
