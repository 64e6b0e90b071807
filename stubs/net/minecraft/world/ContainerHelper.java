// Stand-in for Minecraft 1.21.1: takes part of a stack out of a list of item stacks.
package net.minecraft.world;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    public static ItemStack removeItem(List<ItemStack> stacks, int index, int amount) {
        if (index < 0 || index >= stacks.size() || stacks.get(index).isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        return stacks.get(index).split(amount);
    }
}
