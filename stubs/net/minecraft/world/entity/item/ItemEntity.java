// Stand-in for Minecraft 1.21.1: an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Vanilla gives an item made this way a small random velocity; this stub leaves it still at
     * the given point.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) {
            tag.put("Item", item.save((HolderLookup.Provider) null));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = tag.contains("Item", Tag.TAG_COMPOUND) ? ItemStack.parseOptional(null, tag.getCompound("Item")) : ItemStack.EMPTY;
    }
}
