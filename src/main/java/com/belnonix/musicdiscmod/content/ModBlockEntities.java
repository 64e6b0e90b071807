/*
 * Registers the disc writer block entity type in a deferred register and ties it to the disc
 * writer block from ModBlocks.
 */
package com.belnonix.musicdiscmod.content;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "vaocorpmusicdiscs");

    /**
     * The supplier runs during registration, after blocks are registered, so ModBlocks.DISC_WRITER
     * resolves; build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DiscWriterBlockEntity>> DISC_WRITER = BLOCK_ENTITIES.register("disc_writer", () ->
        BlockEntityType.Builder.of(DiscWriterBlockEntity::new, ModBlocks.DISC_WRITER.get()).build(null));

    private ModBlockEntities() {
    }
}
