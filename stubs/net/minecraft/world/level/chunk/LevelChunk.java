// Stand-in for Minecraft 1.21.1: a 16x16 column of block states and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps states and block entities in maps keyed by absolute position, with no sections or height
 * limit. setBlockState only stores the state: unlike Minecraft, it never returns null for an
 * unchanged state and runs no onRemove, onPlace or block entity removal.
 */
public class LevelChunk {
    private final Level level;
    private final ChunkPos chunkPos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos chunkPos) {
        this.level = level;
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Stores the state (air clears the entry) and returns the state that was there before. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState previous = getBlockState(pos);
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos.immutable(), state);
        }
        return previous;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        if (blockEntity.getLevel() == null) {
            blockEntity.setLevel(level);
        }
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public BlockEntity removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
        return removed;
    }

    @Override
    public String toString() {
        return "LevelChunk" + chunkPos;
    }
}
