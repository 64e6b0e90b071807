// Stand-in for Minecraft 1.21.1: an item type with its default components and use hooks.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    private final Map<DataComponentType<?>, Object> components;
    private String descriptionId;

    public Item(Item.Properties properties) {
        this.components = Collections.unmodifiableMap(new HashMap<>(properties.components));
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** Host: the components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> defaultComponents() {
        return components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        Object maxStackSize = components.get(DataComponents.MAX_STACK_SIZE);
        // With no MAX_STACK_SIZE component this gives 64; vanilla gives 1.
        return maxStackSize instanceof Integer size ? size : DEFAULT_MAX_STACK_SIZE;
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            // An unregistered item gets item.unregistered here; vanilla's id helper gives
            // item.unregistered_sadface.
            descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Collects the default components: MAX_STACK_SIZE (64 unless set), RARITY (COMMON unless set), JUKEBOX_PLAYABLE, ... */
    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties() {
            // Vanilla also starts items with empty lore, enchantments and attribute modifiers and
            // a repair cost of 0; only these two are set here.
            components.put(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
            return component(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(song));
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) {
                components.remove(type);
            } else {
                components.put(type, value);
            }
            return this;
        }
    }

    /** What a tooltip is built against (only a level, if any, here). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        default Level level() {
            return null;
        }

        static TooltipContext of(Level level) {
            if (level == null) {
                return EMPTY;
            }
            return new TooltipContext() {
                @Override
                public Level level() {
                    return level;
                }
            };
        }
    }
}
