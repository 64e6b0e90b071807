// Stand-in for Minecraft 1.21.1: the read/write view of a level that events and helpers take.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean isClientSide();

    long getGameTime();
}
