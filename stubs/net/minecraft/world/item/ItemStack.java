// Stand-in for Minecraft 1.21.1: a count of an item plus its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    private static final String CUSTOM_DATA_KEY = "minecraft:custom_data";
    private static final String CUSTOM_NAME_KEY = "minecraft:custom_name";

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    /** Starts with a copy of the item's default components. */
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.defaultComponents());
    }

    private ItemStack() {
        this.item = null;
        this.count = 0;
        this.components = new HashMap<>();
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && count > maxSize) {
            setCount(maxSize);
        }
    }

    /** Takes up to amount off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    /** Shrinks this stack (the host has no creative players). */
    public void consume(int amount, LivingEntity entity) {
        shrink(amount);
    }

    public ItemStack consumeAndReturn(int amount, LivingEntity entity) {
        ItemStack result = copyWithCount(amount);
        consume(amount, entity);
        return result;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    public int getMaxStackSize() {
        Integer maxStackSize = get(DataComponents.MAX_STACK_SIZE);
        // Without the component this falls back to the item's default (64 unless set); vanilla
        // falls back to 1.
        return maxStackSize != null ? maxStackSize : getItem().getDefaultMaxStackSize();
    }

    // ---- data components

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets (or with null removes) a component; gives the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    // ---- names and tooltips

    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        // Vanilla also checks ITEM_NAME before the item's own name; this stub reads only
        // CUSTOM_NAME.
        return customName != null ? customName : getItem().getName(this);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Vanilla adds many more lines (a rarity-coloured name, enchantments, lore, attribute
        // modifiers); here it is just the name and then the item's own lines.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    // ---- use

    public InteractionResult useOn(UseOnContext context) {
        // Vanilla also refuses in adventure mode without a matching can_place_on and records use
        // statistics; this stub passes straight to the item.
        return getItem().useOn(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    // ---- comparison

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) {
            return first.isEmpty() && second.isEmpty();
        }
        return first.getItem() == second.getItem() && first.components.equals(second.components);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || (first.getCount() == second.getCount() && isSameItemSameComponents(first, second));
    }

    // ---- tags ("id", "count", and "components" holding custom_data / custom_name)

    public CompoundTag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        // Only custom data and a custom name are written; vanilla's codec writes every component
        // that differs from the item's defaults, so other components are lost on a round trip
        // here.
        CompoundTag saved = new CompoundTag();
        CustomData customData = get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            saved.put(CUSTOM_DATA_KEY, customData.copyTag());
        }
        Component customName = get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            // The name is flattened to plain text; vanilla stores the whole text component, style
            // included.
            saved.putString(CUSTOM_NAME_KEY, customName.getString());
        }
        if (!saved.getAllKeys().isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    /** The stack a tag written by save describes; EMPTY when the tag names no known item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (!tag.contains("id")) {
            return EMPTY;
        }
        ResourceLocation id;
        try {
            id = ResourceLocation.parse(tag.getString("id"));
        } catch (RuntimeException exception) {
            return EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        if (tag.contains("components", Tag.TAG_COMPOUND)) {
            CompoundTag saved = tag.getCompound("components");
            if (saved.contains(CUSTOM_DATA_KEY, Tag.TAG_COMPOUND)) {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompound(CUSTOM_DATA_KEY)));
            }
            if (saved.contains(CUSTOM_NAME_KEY)) {
                stack.set(DataComponents.CUSTOM_NAME, Component.literal(saved.getString(CUSTOM_NAME_KEY)));
            }
        }
        return stack.isEmpty() ? EMPTY : stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
