// Stand-in for Minecraft 1.21.1: a container menu (its slots, the carried stack and slot clicks).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /**
     * Moves stack into the slots from startIndex to endIndex - 1 (last first when reverseDirection): onto equal
     * stacks first, then into empty slots. True when any of it moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        int count = stack.getCount();
        for (boolean intoEmpty : new boolean[] {false, true}) {
            for (int i = 0; i < endIndex - startIndex && !stack.isEmpty(); i++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - i : startIndex + i);
                if (slot.hasItem() != intoEmpty) {
                    slot.safeInsert(stack, stack.getCount());
                }
            }
        }
        return stack.getCount() < count;
    }

    /** Shift-click: move the stack in the slot elsewhere; gives the moved stack or EMPTY when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** The carried stack goes back to the player's inventory (or is dropped). */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public void broadcastChanges() {
    }

    /** Used to copy a slot's content (for example from the server menu into the client menu). */
    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public int getStateId() {
        return stateId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    /**
     * A player's click on a slot. PICKUP with button 0 takes/places/swaps the whole stack, button 1 half or one;
     * QUICK_MOVE runs quickMoveStack.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.PICKUP) {
            pickup(slot, button, player);
        } else if (slot.mayPickup(player)) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                ItemStack taken = slot.remove(amount);
                slot.onTake(player, taken);
                carried = taken;
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.setByPlayer(carried);
                    slot.onTake(player, previous);
                    carried = previous;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int room = carried.getMaxStackSize() - carried.getCount();
                if (room > 0) {
                    ItemStack taken = slot.remove(Math.min(room, inSlot.getCount()));
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                }
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
        slot.setChanged();
    }
}
