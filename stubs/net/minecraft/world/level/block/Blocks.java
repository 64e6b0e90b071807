// Stand-in for Minecraft 1.21.1: the vanilla blocks the mod names, registered under "minecraft:".
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only air and the jukebox are registered in this stub, whereas vanilla registers every block.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(BlockBehaviour.Properties.of().strength(2.0F, 6.0F)));

    private static <T extends Block> T register(String path, T block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), block);
    }
}
