// Stand-in for NeoForge 21.1: colour handler registration events (Item fills the item tint handlers).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

/**
 * Only the Item event exists, and it lacks the block colours NeoForge's event carries.
 */
public abstract class RegisterColorHandlersEvent extends Event {
    protected RegisterColorHandlersEvent() {
    }

    public static class Item extends RegisterColorHandlersEvent {
        private final ItemColors itemColors;

        public Item(ItemColors itemColors) {
            this.itemColors = itemColors;
        }

        public void register(ItemColor color, ItemLike... items) {
            itemColors.register(color, items);
        }
    }
}
