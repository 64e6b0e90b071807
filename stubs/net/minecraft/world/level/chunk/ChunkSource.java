// Stand-in for Minecraft 1.21.1: the chunks of a level, keyed by chunk position (a client level shares its server level's).
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ChunkSource {
    private final Level level;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** With load=false this gives null where nothing was ever set; with load=true an empty chunk is made. */
    public LevelChunk getChunk(int x, int z, boolean load) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null && load) {
            chunk = chunks.computeIfAbsent(key, ignored -> new LevelChunk(level, new ChunkPos(x, z)));
        }
        return chunk;
    }

    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return getChunk(x, z, load);
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.asLong(x, z));
    }

    /** Host: every chunk that exists. */
    public List<LevelChunk> getAllChunks() {
        return new ArrayList<>(chunks.values());
    }
}
