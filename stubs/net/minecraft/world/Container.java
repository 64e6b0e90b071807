// Stand-in for Minecraft 1.21.1: an indexed store of item stacks.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    int DEFAULT_DISTANCE_BUFFER = 4;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default void startOpen(Player player) {
    }

    default void stopOpen(Player player) {
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    void clearContent();

    /** True while the block entity is still in its level and the player is within reach of it. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
        return stillValidBlockEntity(blockEntity, player, DEFAULT_DISTANCE_BUFFER);
    }

    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player, int distanceBuffer) {
        if (blockEntity.isRemoved() || blockEntity.getLevel() == null
                || blockEntity.getLevel().getBlockEntity(blockEntity.getBlockPos()) != blockEntity) {
            return false;
        }
        double reach = 4.5D + distanceBuffer;
        double dx = blockEntity.getBlockPos().getX() + 0.5D - player.getX();
        double dy = blockEntity.getBlockPos().getY() + 0.5D - player.getY();
        double dz = blockEntity.getBlockPos().getZ() + 0.5D - player.getZ();
        return dx * dx + dy * dy + dz * dz <= reach * reach;
    }
}
