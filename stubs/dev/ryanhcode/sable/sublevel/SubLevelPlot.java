// Stand-in for the sub-level physics mod the client reflects into: a sub-level's plot, the chunks around its centre block.
package dev.ryanhcode.sable.sublevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class SubLevelPlot {
    /** The plot spans this many chunks on each side of its centre block's chunk. */
    private static final int RADIUS_CHUNKS = 2;

    private final Level level;
    private final BlockPos centerBlock;

    SubLevelPlot(Level level, BlockPos centerBlock) {
        this.level = level;
        this.centerBlock = centerBlock;
    }

    public BlockPos getCenterBlock() {
        return centerBlock;
    }

    /** A holder for each of the plot's chunks that exists in the level. */
    public List<ChunkHolder> getLoadedChunks() {
        List<ChunkHolder> holders = new ArrayList<>();
        int cx = centerBlock.getX() >> 4;
        int cz = centerBlock.getZ() >> 4;
        for (int x = cx - RADIUS_CHUNKS; x <= cx + RADIUS_CHUNKS; x++) {
            for (int z = cz - RADIUS_CHUNKS; z <= cz + RADIUS_CHUNKS; z++) {
                LevelChunk chunk = level.getChunkSource().getChunk(x, z, false);
                if (chunk != null) {
                    holders.add(new ChunkHolder(chunk));
                }
            }
        }
        return holders;
    }

    /** Host: whether a plot-local position lies in this plot. */
    public boolean contains(Position position) {
        return Math.abs(((int) Math.floor(position.x()) >> 4) - (centerBlock.getX() >> 4)) <= RADIUS_CHUNKS
                && Math.abs(((int) Math.floor(position.z()) >> 4) - (centerBlock.getZ() >> 4)) <= RADIUS_CHUNKS;
    }

    public static final class ChunkHolder {
        private final LevelChunk chunk;

        ChunkHolder(LevelChunk chunk) {
            this.chunk = chunk;
        }

        public LevelChunk getChunk() {
            return chunk;
        }
    }
}
