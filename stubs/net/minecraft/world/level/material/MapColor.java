// Stand-in for Minecraft 1.21.1: the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0x000000);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
