// Stand-in for Minecraft 1.21.1: an NBT double.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    /**
     * This always allocates a new tag, unlike the game, which returns a shared ZERO for any value
     * equal to 0.0, so a -0.0 there becomes 0.0.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
