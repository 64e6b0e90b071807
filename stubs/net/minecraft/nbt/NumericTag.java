// Stand-in for Minecraft 1.21.1: base of the number NBT values.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        // Comparing boxed Numbers makes NaN equal NaN and 0.0 unequal to -0.0, unlike the game's
        // tags, which compare primitives with ==.
        return this == other || other != null && other.getClass() == getClass()
                && getAsNumber().equals(((NumericTag) other).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
