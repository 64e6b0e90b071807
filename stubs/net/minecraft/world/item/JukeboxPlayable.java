// Stand-in for Minecraft 1.21.1: the JUKEBOX_PLAYABLE item component (which jukebox song an item plays).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public record JukeboxPlayable(ResourceKey<JukeboxSong> song) {
    /**
     * Puts one of the stack into the empty jukebox at pos when the stack is playable and its song data
     * exists; refused (PASS_TO_DEFAULT_BLOCK_INTERACTION) otherwise.
     */
    public static ItemInteractionResult tryInsertIntoJukebox(Level level, BlockPos pos, ItemStack stack, Player player) {
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null || JukeboxSong.byKey(playable.song()).isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(JukeboxBlock.HAS_RECORD) || state.getValue(JukeboxBlock.HAS_RECORD)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox) {
            jukebox.setTheItem(stack.consumeAndReturn(1, player));
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
