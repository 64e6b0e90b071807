/*
 * Deferred registration of the disc writer block, created through DiscWriterBlock's constructor.
 */
package com.belnonix.musicdiscmod.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vaocorpmusicdiscs");

    /**
     * strength(2.5f) sets both hardness and explosion resistance to 2.5; the block shows as gray
     * on maps.
     */
    public static final DeferredBlock<Block> DISC_WRITER = BLOCKS.registerBlock("disc_writer", DiscWriterBlock::new, BlockBehaviour.Properties.of()
        .mapColor(MapColor.COLOR_GRAY)
        .strength(2.5f));

    private ModBlocks() {
    }
}
