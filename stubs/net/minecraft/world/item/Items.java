// Stand-in for Minecraft 1.21.1: the vanilla items the mod names, plus plain ones filling the item list, registered under "minecraft:".
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new AirItem(new Item.Properties()));
    public static final Item JUKEBOX = register("jukebox", new BlockItem(Blocks.JUKEBOX, new Item.Properties()));

    // More plain vanilla items, so the item registry lists more than one screen of them (the utility screen's grid).
    static {
        for (String path : ("amethyst_shard apple arrow blaze_rod bone book bowl bread brick charcoal clay_ball coal "
                + "copper_ingot diamond emerald feather flint glowstone_dust gold_ingot gold_nugget gunpowder honeycomb "
                + "ink_sac iron_ingot iron_nugget lapis_lazuli leather melon_slice nether_star paper prismarine_shard "
                + "quartz redstone slime_ball stick string sugar wheat").split(" ")) {
            register(path, new Item(new Item.Properties()));
        }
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
