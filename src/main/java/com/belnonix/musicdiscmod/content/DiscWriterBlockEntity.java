/*
 * Server-side state behind one Disc Writer block. It holds a one-slot container that the server's
 * DiscWriterMenu edits directly, plus the most recent upload status and the id of the player who
 * started that upload. The slot is written to and read back from the block's saved tag under
 * "Disc". The upload status is not part of the tag, so it lasts only as long as this block entity
 * object.
 */
package com.belnonix.musicdiscmod.content;

import com.belnonix.musicdiscmod.network.UploadStatusPayload;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the writer's single disc slot, saved with the world, and the last upload status, so a
 * reopened screen can show it again.
 */
public class DiscWriterBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * The server menu shares this container, so a slot click in the menu changes the writer's disc
     * directly.
     */
    private final SimpleContainer container = new SimpleContainer(1);
    private UUID uploadOwnerId;
    private UploadStatusPayload uploadStatus;

    public DiscWriterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DISC_WRITER.get(), pos, state);
    }

    public ItemStack getItem(int slot) {
        return container.getItem(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        container.setItem(slot, stack);
        // setChanged marks the block entity dirty, so the new disc is saved with the chunk.
        setChanged();
    }

    /**
     * Only the latest upload is kept, together with the player who started it.
     */
    public void setUploadStatus(UUID ownerId, UUID uploadId, String phase, String fileName, int percent, int batchIndex, int batchTotal) {
        this.uploadOwnerId = ownerId;
        // The arguments are reordered into the payload's own field order. Each call replaces both
        // the owner and the status.
        this.uploadStatus = new UploadStatusPayload(uploadId, phase, batchIndex, batchTotal, percent, fileName);
    }

    public boolean hasUploadStatusFor(UUID playerId) {
        // This is false until an upload has been recorded, and false when another player started
        // it. playerId must not be null, because equals is called on it.
        return uploadStatus != null && playerId.equals(uploadOwnerId);
    }

    public UploadStatusPayload uploadStatus() {
        return uploadStatus;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty slot writes no key, and loadAdditional reads that back as an empty stack.
        if (!getItem(0).isEmpty()) {
            tag.put("Disc", getItem(0).save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getCompound gives an empty tag when "Disc" is absent, and parseOptional turns that into
        // ItemStack.EMPTY. Loading therefore always overwrites whatever the slot held.
        container.setItem(0, ItemStack.parseOptional(registries, tag.getCompound("Disc")));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.vaocorpmusicdiscs.disc_writer");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new DiscWriterMenu(containerId, inventory, container, getBlockPos());
    }
}
