// Stand-in for Minecraft 1.21.1: a player's 36 main slots (0-8 hotbar), 4 armour slots and the offhand slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> items = filled(INVENTORY_SIZE);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public static boolean isHotbarSlot(int index) {
        return index >= 0 && index < SELECTION_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the stack, first onto matching stacks, then into free slots. The stack keeps what did not fit
     * (count 0 when all went in); true when all went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Vanilla first tops up the selected hotbar slot and then the offhand before other slots;
        // this loop walks main slots 0 to 35 in order and never fills the offhand.
        for (ItemStack existing : items) {
            if (stack.isEmpty()) {
                break;
            }
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int room = Math.min(existing.getMaxStackSize(), getMaxStackSize()) - existing.getCount();
                if (room > 0) {
                    int moved = Math.min(room, stack.getCount());
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) {
                return false;
            }
            items.set(free, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
        }
        setChanged();
        return true;
    }

    /** Adds the stack; what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    public int countItem(Item item) {
        int count = 0;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < INVENTORY_SIZE) {
            return items;
        }
        return slot < SLOT_OFFHAND ? armor : offhand;
    }

    private int indexFor(int slot) {
        if (slot < INVENTORY_SIZE) {
            return slot;
        }
        return slot < SLOT_OFFHAND ? slot - INVENTORY_SIZE : slot - SLOT_OFFHAND;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + 4 + 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) {
            return ItemStack.EMPTY;
        }
        return listFor(slot).get(indexFor(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) {
            listFor(slot).set(indexFor(slot), stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = stack.split(amount);
        if (stack.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return removed;
    }

    /**
     * Does nothing here, while vanilla counts each change.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            setItem(slot, ItemStack.EMPTY);
        }
    }
}
