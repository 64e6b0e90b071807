// Stand-in for Minecraft 1.21.1: drops the contents of a container into the world as item entities.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(slot));
        }
    }

    public static void dropContents(Level level, BlockPos pos, List<ItemStack> stacks) {
        stacks.forEach(stack -> dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack));
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (!stack.isEmpty() && !level.isClientSide) {
            level.addFreshEntity(new ItemEntity(level, x + 0.5D, y + 0.5D, z + 0.5D, stack.split(stack.getCount())));
        }
    }
}
