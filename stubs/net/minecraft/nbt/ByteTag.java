// Stand-in for Minecraft 1.21.1: an NBT byte.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /**
     * The game's ByteTag also has valueOf(byte), which returns cached instances; this stub offers
     * only the boolean form.
     */
    public static ByteTag valueOf(boolean value) {
        return value ? ONE : ZERO;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
