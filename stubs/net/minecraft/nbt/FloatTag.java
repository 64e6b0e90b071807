// Stand-in for Minecraft 1.21.1: an NBT float.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    /**
     * This always allocates a new tag, unlike the game, which returns a shared ZERO for any value
     * equal to 0.0F, so a -0.0F there becomes 0.0F.
     */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
