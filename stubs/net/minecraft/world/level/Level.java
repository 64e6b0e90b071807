// Stand-in for Minecraft 1.21.1: a dimension holding blocks, block entities (in 16x16 chunks) and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    /** Host: every playSound call on this level, in order. */
    public final List<RecordedSound> recordedSounds = new CopyOnWriteArrayList<>();
    /** Host: every addParticle call on this level (client levels only; a server level records nothing). */
    public final List<RecordedParticle> recordedParticles = new CopyOnWriteArrayList<>();
    /** Host: every broadcastEntityEvent call on this level. */
    public final List<RecordedEntityEvent> recordedEntityEvents = new CopyOnWriteArrayList<>();

    private final ResourceKey<Level> dimension;
    private final Level mirrorOf;
    private final ChunkSource chunkSource;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<Level> clientMirrors = new CopyOnWriteArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;

    /** When mirrorOf is given, this level shares its chunks (blocks and block entities) and game time. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Level mirrorOf) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.mirrorOf = mirrorOf;
        this.chunkSource = mirrorOf != null ? mirrorOf.chunkSource : new ChunkSource(this);
        if (mirrorOf != null) {
            mirrorOf.clientMirrors.add(this);
        }
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    /** Null here; a ServerLevel gives its server. */
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return mirrorOf != null ? mirrorOf.registryAccess() : MinecraftServer.hostRegistryAccess();
    }

    @Override
    public long getGameTime() {
        return mirrorOf != null ? mirrorOf.getGameTime() : gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    // ---- chunks and blocks

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    /** Gives the chunk, making an empty one where none exists. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ, true);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunkSource.hasChunk(chunkX, chunkZ);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // A chunk that does not exist reads as air here without being created, and there is no
        // build-height check; Minecraft loads the chunk and gives void air outside the height
        // limits.
        LevelChunk chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, false);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /**
     * Replaces the state. When the block changes, the old block's onRemove runs and its block entity goes,
     * and a new EntityBlock gets its block entity; when only the state changes the block entity is kept.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored here, so no neighbour, shape or client updates happen. onRemove and
        // onPlace run only when the block itself changes, on either side; Minecraft runs them on
        // every state change, server side only.
        BlockPos at = pos.immutable();
        LevelChunk chunk = getChunkAt(at);
        BlockState previous = chunk.setBlockState(at, state, false);
        if (previous.equals(state)) {
            return false;
        }
        Block oldBlock = previous.getBlock();
        Block newBlock = state.getBlock();
        if (oldBlock != newBlock) {
            previous.onRemove(this, at, state, false);
            chunk.removeBlockEntity(at);
            if (newBlock instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(at, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            }
            state.onPlace(this, at, previous, false);
        } else {
            BlockEntity blockEntity = chunk.getBlockEntity(at);
            if (blockEntity != null) {
                blockEntity.setBlockState(state);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air here; Minecraft leaves the block's fluid, so a waterlogged block becomes
        // water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, false);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity);
    }

    /**
     * Empty in this stub; Minecraft marks the chunk as unsaved.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        // Client levels take entities here too, while in Minecraft only a server level adds a
        // fresh entity this way.
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Host: called by Entity.discard/remove. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Host: all entities of this level. */
    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity)) {
                T typed = type.cast(entity);
                if (entity.getBoundingBox().intersects(area) && filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    /**
     * Recorded. On a client level the entity handles the event at once; on a server level the event
     * reaches the client-side entity with the same UUID in each client level mirroring this one.
     */
    public void broadcastEntityEvent(Entity entity, byte eventId) {
        recordedEntityEvents.add(new RecordedEntityEvent(entity, eventId));
        if (isClientSide) {
            entity.handleEntityEvent(eventId);
            return;
        }
        for (Level mirror : clientMirrors) {
            Entity twin = mirror.getEntity(entity.getUUID());
            if (twin != null && twin != entity) {
                twin.handleEntityEvent(eventId);
            }
        }
    }

    // ---- sounds and particles

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only recorded; nothing is played or sent to players.
        recordedSounds.add(new RecordedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        if (isClientSide) {
            recordedParticles.add(new RecordedParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed));
        }
    }

    // ---- ticking (host)

    /**
     * Host: one game tick. A server level advances game time and ticks block entities (jukebox song
     * players); every level ticks its entities. Client levels share block entities, so they do not tick them.
     */
    public void tick() {
        if (!isClientSide && mirrorOf == null) {
            gameTime++;
            tickBlockEntities();
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void tickBlockEntities() {
        for (LevelChunk chunk : chunkSource.getAllChunks()) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                if (blockEntity.isRemoved()) {
                    continue;
                }
                BlockState state = blockEntity.getBlockState();
                if (state.getBlock() instanceof EntityBlock entityBlock) {
                    // The ticker is asked for anew each tick here; Minecraft creates it once, when
                    // the block entity is added to a loaded chunk.
                    BlockEntityTicker<BlockEntity> ticker = entityBlock.getTicker(this, state,
                            (BlockEntityType<BlockEntity>) blockEntity.getType());
                    if (ticker != null) {
                        ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + (isClientSide ? ", client" : "") + "]";
    }

    public record RecordedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public record RecordedParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public record RecordedEntityEvent(Entity entity, byte eventId) {
    }
}
