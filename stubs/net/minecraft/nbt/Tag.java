// Stand-in for Minecraft 1.21.1: an NBT value.
package net.minecraft.nbt;

public interface Tag {
    /**
     * The game also defines ids for short, long and the array tags, and this stub leaves them out.
     */
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    String getAsString();
}
