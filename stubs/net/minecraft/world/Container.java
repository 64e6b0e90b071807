// Stand-in for Minecraft 1.21.1: an indexed store of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Unlike vanilla, this stub lacks isEmpty and stillValid.
 */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    void clearContent();
}
