// Stand-in for Minecraft 1.21.1: an item's free-form NBT component; copies the tag in and out.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/**
 * This stub only wraps, copies and compares the tag; Minecraft's class offers more.
 */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CustomData data && tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
