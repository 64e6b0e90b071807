// Stand-in for Minecraft 1.21.1: an integer x, y, z triple.
package net.minecraft.core;

public class Vec3i {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Vec3i vec
                && x == vec.getX() && y == vec.getY() && z == vec.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /**
     * Prints [x, y, z] here, while Minecraft's Vec3i prints labelled fields such as Vec3i{x=1,
     * y=2, z=3}.
     */
    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
