// Stand-in for Minecraft 1.21.1: the vanilla items the mod names, registered under "minecraft:".
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new AirItem(new Item.Properties()));
    public static final Item JUKEBOX = register("jukebox", new BlockItem(Blocks.JUKEBOX, new Item.Properties()));

    private Items() {
    }

    private static <T extends Item> T register(String path, T item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), item);
    }

    /** The item of empty stacks. */
    private static final class AirItem extends Item {
        AirItem(Item.Properties properties) {
            super(properties);
        }
    }
}
