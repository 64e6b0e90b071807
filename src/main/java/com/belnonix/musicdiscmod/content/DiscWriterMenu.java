package com.belnonix.musicdiscmod.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Slot 0 is the disc slot, followed by the 27 inventory slots and the 9 hotbar slots. Positions
 * match where DiscWriterScreen draws its slot frames.
 */
public class DiscWriterMenu extends AbstractContainerMenu {
    private static final int DISC_SLOT_X = 283;
    private static final int DISC_SLOT_Y = 76;
    private static final int INVENTORY_X = 204;
    private static final int INVENTORY_Y = 230;
    private static final int HOTBAR_Y = 288;

    private final BlockPos pos;

    /**
     * Client side: the server wrote the block position into the buffer when it opened the menu.
     * The slot contents arrive through the menu sync.
     */
    public DiscWriterMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory, new SimpleContainer(1), buffer.readBlockPos());
    }

    public DiscWriterMenu(int containerId, Inventory inventory, Container container, BlockPos pos) {
        super(ModMenus.DISC_WRITER.get(), containerId);
        this.pos = pos;
        addSlot(new Slot(container, 0, DISC_SLOT_X, DISC_SLOT_Y) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, HOTBAR_Y));
        }
    }

    public BlockPos pos() {
        return pos;
    }

    /**
     * Shift-click moves a disc from the disc slot into the inventory and hotbar, and from there into
     * the empty disc slot.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        boolean placed = index == 0 ? moveItemStackTo(stack, 1, slots.size(), true) : moveItemStackTo(stack, 0, 1, false);
        if (!placed) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockState(pos).is(ModBlocks.DISC_WRITER.get()) && player.canInteractWithBlock(pos, 4.0D);
    }
}
