/*
 * Server-side jukebox hooks that tell nearby clients to start or stop playing uploaded songs when
 * a jukebox holds a burned CD or disc stack. The right-click, break, tick and unload handlers
 * share static maps keyed by dimension and position. PLAYING_UPLOADED_DISCS marks jukeboxes
 * already announced, UPLOADED_DISC_END_TICKS holds the game tick at which each playlist ends, and
 * OBSERVED_CENTERS holds client-reported centers, which far-out positions need. sendStart records
 * a jukebox in both playback maps and broadcasts a PlayJukeboxSongPayload, while sendStop clears
 * both maps and broadcasts a StopJukeboxSongPayload. Every tenth tick of a level, the tick handler
 * scans around players, stops missing or expired playback, and rebroadcasts still-active playlists
 * with their current elapsed time.
 */
package com.belnonix.musicdiscmod.content;

import com.belnonix.musicdiscmod.MusicDiscMod;
import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;
import com.belnonix.musicdiscmod.network.StopJukeboxSongPayload;
import com.belnonix.musicdiscmod.storage.SongCatalog;
import com.belnonix.musicdiscmod.storage.SongMetadata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All state is static and shared by every level; each key carries its dimension, so one map can
 * serve all dimensions.
 */
public final class JukeboxPlaybackEvents {
    /**
     * Distance in blocks from a player within which scanNearbyJukeboxes checks jukeboxes; it is
     * also the sendRadius fallback for an empty track list.
     */
    private static final int WATCH_RADIUS = 32;
    /**
     * Scan period in ticks per level; updateObservedCenter also uses it as the window for ignoring
     * repeated identical reports.
     */
    private static final int WATCH_INTERVAL_TICKS = 10;
    /**
     * A reported center counts as fresh in observedCenterFor for 100 ticks after it was stored.
     */
    private static final int OBSERVED_CENTER_TTL_TICKS = 100;
    /**
     * Per-dimension countdown to the next scan; a missing entry is treated as
     * WATCH_INTERVAL_TICKS.
     */
    private static final Map<ResourceKey<Level>, Integer> TICKS_UNTIL_SCAN = new HashMap<>();
    /**
     * Jukeboxes whose start has already been announced; checkJukebox relies on add() returning
     * false to avoid announcing twice.
     */
    private static final Set<JukeboxKey> PLAYING_UPLOADED_DISCS = new HashSet<>();
    /**
     * Absolute game tick at which a playlist is treated as finished; callers use computeIfAbsent,
     * so the first value stays until sendStop removes it.
     */
    private static final Map<JukeboxKey, Long> UPLOADED_DISC_END_TICKS = new HashMap<>();
    /**
     * Latest reported center per jukebox together with its report tick; entries are removed only
     * on level unload, and staleness is handled by the TTL check.
     */
    private static final Map<JukeboxKey, ObservedCenter> OBSERVED_CENTERS = new HashMap<>();

    private JukeboxPlaybackEvents() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand, so handling only the main hand keeps this to one
        // pass per click.
        if (!(event.getLevel() instanceof ServerLevel level) || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.JUKEBOX)) {
            return;
        }

        // A jukebox that already holds a record may have it ejected by this click, so the code
        // waits and sends a stop only if the record is gone afterwards.
        if (state.getValue(JukeboxBlock.HAS_RECORD)) {
            // Defer twice so the vanilla interaction has been applied before checking the jukebox again.
            level.getServer().execute(() -> level.getServer().execute(() -> {
                BlockState updatedState = level.getBlockState(pos);
                if (!updatedState.is(Blocks.JUKEBOX) || !updatedState.getValue(JukeboxBlock.HAS_RECORD)) {
                    // sendStop also clears both tracking maps for this position, even if nothing
                    // was being tracked.
                    sendStop(level, pos);
                }
            }));
            return;
        }

        ItemStack stack = event.getEntity().getItemInHand(event.getHand());
        // Only these two mod items carry uploaded song data; for any other item, vanilla handles
        // the click alone.
        if (!stack.is(ModItems.BURNED_CD.get()) && !stack.is(ModItems.DISC_STACK.get())) {
            return;
        }

        // Tracks are built now from the stack still in hand and captured by the deferred task,
        // because inserting the disc takes it out of the hand.
        List<PlayJukeboxSongPayload.Track> tracks = DiscSongData.songs(stack).stream()
                .map(song -> trackFor(level, song, stack))
                .toList();
        // The list is empty when DiscSongData.songs returns no entries for the stack.
        if (tracks.isEmpty()) {
            MusicDiscMod.LOGGER.warn("Burned CD inserted into jukebox at {} but it did not have readable song data: {}", pos, stack);
            return;
        }

        // This uses the same double deferral, so HAS_RECORD shows whether the disc actually went
        // in.
        level.getServer().execute(() -> level.getServer().execute(() -> {
            BlockState updatedState = level.getBlockState(pos);
            if (updatedState.is(Blocks.JUKEBOX) && updatedState.getValue(JukeboxBlock.HAS_RECORD)) {
                // sendStart can refuse positions in the sublevel range that have no fresh observed
                // center; its result is ignored here, so a later scan or report retries.
                sendStart(level, pos, tracks);
            } else {
                MusicDiscMod.LOGGER.warn("Burned CD interaction at {} did not leave a playing jukebox behind; state is {}", pos, updatedState);
            }
        }));
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        ResourceKey<Level> dimension = level.dimension();
        // With no entry, 10 - 1 = 9 is stored; on the tenth call the value reaches 0, the work
        // below runs, and the counter is reset to 10.
        int ticks = TICKS_UNTIL_SCAN.getOrDefault(dimension, WATCH_INTERVAL_TICKS) - 1;
        if (ticks > 0) {
            TICKS_UNTIL_SCAN.put(dimension, ticks);
            return;
        }
        TICKS_UNTIL_SCAN.put(dimension, WATCH_INTERVAL_TICKS);

        // The jukebox scan needs players to search around, but the stop and refresh passes below
        // still run in an empty level.
        if (!level.players().isEmpty()) {
            scanNearbyJukeboxes(level);
        }

        Set<JukeboxKey> playbacksToStop = new HashSet<>();
        for (JukeboxKey key : PLAYING_UPLOADED_DISCS) {
            // Keys from other dimensions, sublevel-range positions and positions in unloaded
            // chunks are skipped, so they are neither read nor stopped by this pass.
            if (!key.dimension().equals(dimension) || isProbablySableLocalPos(key.pos()) || !level.hasChunkAt(key.pos())) {
                continue;
            }

            BlockState state = level.getBlockState(key.pos());
            // Playback stops when the block is no longer a jukebox, the record is gone, or the
            // disc no longer resolves to any tracks.
            if (!state.is(Blocks.JUKEBOX) || !state.getValue(JukeboxBlock.HAS_RECORD) || uploadedTracks(level, key.pos()).isEmpty()) {
                playbacksToStop.add(key);
            }
        }

        Set<JukeboxKey> expiredPlaybacks = new HashSet<>();
        for (Map.Entry<JukeboxKey, Long> entry : UPLOADED_DISC_END_TICKS.entrySet()) {
            JukeboxKey key = entry.getKey();
            // An entry expires once the game time reaches its stored end tick.
            if (!key.dimension().equals(dimension) || level.getGameTime() < entry.getValue()) {
                continue;
            }

            expiredPlaybacks.add(key);
            playbacksToStop.add(key);
        }

        // The jukebox's own song player is stopped for expired playlists before the stop packet
        // goes out.
        for (JukeboxKey key : expiredPlaybacks) {
            stopVanillaSong(level, key.pos());
        }

        // Keys are collected first because sendStop removes from the maps being iterated, and
        // removing during iteration would throw ConcurrentModificationException.
        for (JukeboxKey key : playbacksToStop) {
            sendStop(level, key.pos());
        }

        // This runs after the stops, so only keys still in UPLOADED_DISC_END_TICKS are
        // rebroadcast.
        refreshActivePlayback(level, dimension);

    }

    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        ResourceKey<Level> dimension = level.dimension();
        // Keys from both maps are gathered into one set, so a jukebox listed in both maps gets a
        // single stop packet.
        Set<JukeboxKey> playbacksToStop = new HashSet<>();
        for (JukeboxKey key : PLAYING_UPLOADED_DISCS) {
            if (key.dimension().equals(dimension)) {
                playbacksToStop.add(key);
            }
        }
        for (JukeboxKey key : UPLOADED_DISC_END_TICKS.keySet()) {
            if (key.dimension().equals(dimension)) {
                playbacksToStop.add(key);
            }
        }

        for (JukeboxKey key : playbacksToStop) {
            sendStop(level, key.pos());
        }

        // Keys are copied before removal, for the same iteration reason as the stop pass.
        Set<JukeboxKey> observedCentersToRemove = new HashSet<>();
        for (JukeboxKey key : OBSERVED_CENTERS.keySet()) {
            if (key.dimension().equals(dimension)) {
                observedCentersToRemove.add(key);
            }
        }
        for (JukeboxKey key : observedCentersToRemove) {
            OBSERVED_CENTERS.remove(key);
        }

        // After a reload, the countdown starts again from WATCH_INTERVAL_TICKS.
        TICKS_UNTIL_SCAN.remove(dimension);
    }

    private static void scanNearbyJukeboxes(ServerLevel level) {
        // Players with overlapping ranges would find the same jukebox; this set makes sure each
        // one is checked once per scan.
        Set<BlockPos> seen = new HashSet<>();
        // (32 + 16) >> 4 = 3, so a 7x7 square of chunks around the player's chunk is searched,
        // which covers 32 blocks in every direction.
        int chunkRadius = Math.max(1, (WATCH_RADIUS + 16) >> 4);
        // 33 squared is 1089; the extra block gives some margin, because distance is measured from
        // the block centre to the player's exact position.
        double watchRadiusSqr = Math.pow(WATCH_RADIUS + 1.0d, 2.0d);

        for (ServerPlayer player : level.players()) {
            BlockPos playerPos = player.blockPosition();
            int centerChunkX = playerPos.getX() >> 4;
            int centerChunkZ = playerPos.getZ() >> 4;
            Vec3 playerCenter = player.position();

            for (int chunkX = centerChunkX - chunkRadius; chunkX <= centerChunkX + chunkRadius; chunkX++) {
                for (int chunkZ = centerChunkZ - chunkRadius; chunkZ <= centerChunkZ + chunkRadius; chunkZ++) {
                    // Passing false means chunks are not loaded; an unloaded chunk returns null
                    // and is skipped.
                    LevelChunk chunk = level.getChunkSource().getChunk(chunkX, chunkZ, false);
                    if (chunk == null) {
                        continue;
                    }
                    for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                        if (!(blockEntity instanceof JukeboxBlockEntity)) {
                            continue;
                        }
                        // An immutable copy is stored so the set key cannot change.
                        BlockPos pos = blockEntity.getBlockPos().immutable();
                        if (Vec3.atCenterOf(pos).distanceToSqr(playerCenter) > watchRadiusSqr) {
                            continue;
                        }
                        // add() returns false for a position already checked by an earlier player
                        // in this scan.
                        if (seen.add(pos)) {
                            checkJukebox(level, pos);
                        }
                    }
                }
            }
        }
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            BlockState state = event.getState();
            // event.getState() is the state before the break, so HAS_RECORD still shows whether a
            // disc was inside.
            if (state.is(Blocks.JUKEBOX) && state.getValue(JukeboxBlock.HAS_RECORD)) {
                sendStop(level, event.getPos());
            }
        }
    }

    /**
     * A report within 0.1 blocks of the stored center (squared distance 0.01) and at most 10 ticks
     * newer is ignored; any other report replaces the entry and rechecks the jukebox.
     */
    public static void updateObservedCenter(ServerLevel level, BlockPos pos, Vec3 center) {
        JukeboxKey key = new JukeboxKey(level.dimension(), pos.immutable());
        ObservedCenter current = OBSERVED_CENTERS.get(key);
        long now = level.getGameTime();
        if (current != null && current.center().distanceToSqr(center) <= 0.01d && now - current.gameTime() <= WATCH_INTERVAL_TICKS) {
            return;
        }
        // An empty identity and a null player mark this entry as not coming from a player report.
        OBSERVED_CENTERS.put(key, new ObservedCenter(center, "", now, null));
        checkJukebox(level, pos);
    }

    /**
     * This stores the player's report unconditionally, then sends the start payload to that player
     * alone, provided the jukebox resolves tracks and is playing.
     */
    public static void syncObservedJukebox(ServerPlayer player, BlockPos pos, Vec3 center, String subLevelIdentity) {
        ServerLevel level = player.serverLevel();
        JukeboxKey key = new JukeboxKey(level.dimension(), pos.immutable());
        OBSERVED_CENTERS.put(key, new ObservedCenter(center, subLevelIdentity, level.getGameTime(), player.getUUID()));
        // This value is only used for the log line below.
        boolean hasJukeboxBlockEntity = level.getBlockEntity(pos) instanceof JukeboxBlockEntity;
        MusicDiscMod.LOGGER.info("Player {} reported observed uploaded jukebox: pos={}, center={}, validCenter={}, serverJukeboxBlockEntity={}",
                player.getGameProfile().getName(),
                pos,
                center,
                validObservedCenterForLog(player.position(), center),
                hasJukeboxBlockEntity);
        if (isProbablySableLocalPos(pos)) {
            MusicDiscMod.LOGGER.info("Stored observed Sable jukebox center: player={}, localPos={}, projectedCenter={}, subLevelIdentity={}",
                    player.getGameProfile().getName(),
                    pos,
                    center,
                    subLevelIdentity);
        }

        List<PlayJukeboxSongPayload.Track> tracks = uploadedTracks(level, pos).orElse(null);
        if (tracks == null || tracks.isEmpty()) {
            MusicDiscMod.LOGGER.info("Observed uploaded jukebox at {} centered at {}, but the server could not resolve uploaded tracks there. This can be expected for Sable sublevel/projected positions.", pos, center);
            return;
        }
        // uploadedTracks only returns tracks when the block entity is a JukeboxBlockEntity, so the
        // cast matches that type here.
        if (!((JukeboxBlockEntity) level.getBlockEntity(pos)).getSongPlayer().isPlaying()) {
            return;
        }

        // The jukebox is recorded the same way sendStart records it, and an existing end tick is
        // kept.
        PLAYING_UPLOADED_DISCS.add(key);
        UPLOADED_DISC_END_TICKS.computeIfAbsent(key, ignored -> level.getGameTime() + remainingPlaylistTicks(level, pos, tracks));
        boolean sableLocalPos = isProbablySableLocalPos(pos);
        MusicDiscMod.LOGGER.info("Sending observed uploaded jukebox playback to {}: pos={}, center={}, tracks={}, sable={}",
                player.getGameProfile().getName(),
                pos,
                center,
                tracks.size(),
                sableLocalPos);
        PacketDistributor.sendToPlayer(player, new PlayJukeboxSongPayload(
                pos,
                center,
                tracks,
                playlistElapsedTicks(level, pos, tracks),
                sableLocalPos
        ));
    }

    /**
     * All four conditions must hold before anything is sent: the block is a jukebox, HAS_RECORD is
     * set, the song player is playing, and the disc resolves to tracks.
     */
    private static void checkJukebox(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.JUKEBOX) || !state.getValue(JukeboxBlock.HAS_RECORD)) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox) || !jukebox.getSongPlayer().isPlaying()) {
            return;
        }

        List<PlayJukeboxSongPayload.Track> tracks = uploadedTracks(level, pos).orElse(null);
        if (tracks == null || tracks.isEmpty()) {
            return;
        }

        JukeboxKey key = new JukeboxKey(level.dimension(), pos.immutable());
        // If sendStart refuses because a sublevel-range position has no fresh center, the key is
        // removed again so a later scan can retry.
        if (PLAYING_UPLOADED_DISCS.add(key)) {
            if (!sendStart(level, pos, tracks)) {
                PLAYING_UPLOADED_DISCS.remove(key);
            }
        }
    }

    private static void refreshActivePlayback(ServerLevel level, ResourceKey<Level> dimension) {
        // The keys are copied with toList because sendStop inside the loop removes from
        // UPLOADED_DISC_END_TICKS.
        List<JukeboxKey> activeKeys = UPLOADED_DISC_END_TICKS.keySet().stream()
                .filter(key -> key.dimension().equals(dimension))
                .toList();
        for (JukeboxKey key : activeKeys) {
            BlockState state = level.getBlockState(key.pos());
            if (!state.is(Blocks.JUKEBOX) || !state.getValue(JukeboxBlock.HAS_RECORD)) {
                sendStop(level, key.pos());
                continue;
            }

            List<PlayJukeboxSongPayload.Track> tracks = uploadedTracks(level, key.pos()).orElse(null);
            if (tracks == null || tracks.isEmpty()) {
                sendStop(level, key.pos());
                continue;
            }

            // Each active playlist is rebroadcast on every scan so players who come into range
            // receive it; the end tick is unchanged because of computeIfAbsent.
            sendStart(level, key.pos(), tracks);
        }
    }

    private static Optional<List<PlayJukeboxSongPayload.Track>> uploadedTracks(ServerLevel level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox) {
            ItemStack stack = jukebox.getTheItem();
            if (!stack.is(ModItems.BURNED_CD.get()) && !stack.is(ModItems.DISC_STACK.get())) {
                return Optional.empty();
            }

            List<PlayJukeboxSongPayload.Track> tracks = DiscSongData.songs(stack).stream()
                    .map(song -> trackFor(level, song, stack))
                    .toList();
            // An empty track list becomes an empty Optional, so present values always hold at
            // least one track.
            return tracks.isEmpty() ? Optional.empty() : Optional.of(tracks);
        }

        return Optional.empty();
    }

    private static boolean validObservedCenterForLog(Vec3 playerPosition, Vec3 center) {
        // True only for finite coordinates within 1152 blocks (18 * 64) of the player; the result
        // is used only for logging.
        return Double.isFinite(center.x)
                && Double.isFinite(center.y)
                && Double.isFinite(center.z)
                && playerPosition.distanceToSqr(center) <= Math.pow(18.0d * 64.0d, 2.0d);
    }

    /**
     * Returns false only for a sublevel-range position without a fresh observed center; otherwise
     * it records the playback and broadcasts the start.
     */
    private static boolean sendStart(ServerLevel level, BlockPos pos, List<PlayJukeboxSongPayload.Track> tracks) {
        JukeboxKey key = new JukeboxKey(level.dimension(), pos.immutable());
        boolean sableLocalPos = isProbablySableLocalPos(pos);
        ObservedCenter observed = observedCenterFor(level, key);
        if (sableLocalPos && observed == null) {
            MusicDiscMod.LOGGER.info("Resolved uploaded tracks at probable Sable pos {}, but no observed center is available yet; not sending normal-world playback", pos);
            return false;
        }

        PLAYING_UPLOADED_DISCS.add(key);
        // For tracks of 120 s and 60 s, the total is 2400 + 1200 = 3600 ticks; with 600 ticks
        // elapsed, the end is set 3000 ticks from now.
        UPLOADED_DISC_END_TICKS.computeIfAbsent(key, ignored -> level.getGameTime() + remainingPlaylistTicks(level, pos, tracks));
        // Normal positions that have no report fall back to the centre of the jukebox block.
        Vec3 center = observed != null ? observed.center() : Vec3.atCenterOf(pos);
        if (sableLocalPos) {
            MusicDiscMod.LOGGER.info("Resolved uploaded tracks at probable Sable pos {}; using observed projected center {}", pos, center);
            // observed is non-null here, because the sublevel branch returned earlier when it was
            // null.
            MusicDiscMod.LOGGER.info("Sending Sable uploaded jukebox play packet: kind=SABLE_SUBLEVEL, pos={}, center={}, tracks={}, subLevelIdentity={}", pos, center, tracks.size(), observed.subLevelIdentity());
        } else {
            MusicDiscMod.LOGGER.info("Sending normal-world uploaded jukebox play packet: pos={}, center={}, tracks={}, radius={}", pos, center, tracks.size(), sendRadius(tracks));
        }
        // A null excluded player means every player within the radius of the center receives the
        // packet.
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                center.x,
                center.y,
                center.z,
                sendRadius(tracks),
                new PlayJukeboxSongPayload(pos, center, tracks, playlistElapsedTicks(level, pos, tracks), sableLocalPos)
        );
        return true;
    }

    private static void sendStop(ServerLevel level, BlockPos pos) {
        JukeboxKey key = new JukeboxKey(level.dimension(), pos.immutable());
        PLAYING_UPLOADED_DISCS.remove(key);
        UPLOADED_DISC_END_TICKS.remove(key);
        boolean sableLocalPos = isProbablySableLocalPos(pos);
        ObservedCenter observed = observedCenterFor(level, key);
        // Both maps have already been cleared by this point, so the server forgets the playback
        // even when no packet is sent.
        if (sableLocalPos && observed == null) {
            MusicDiscMod.LOGGER.info("Skipping normal-world uploaded jukebox stop for probable Sable pos {} because no observed center is available", pos);
            return;
        }

        Vec3 center = observed != null ? observed.center() : Vec3.atCenterOf(pos);
        if (sableLocalPos) {
            MusicDiscMod.LOGGER.info("Sending Sable uploaded jukebox stop packet: pos={}, center={}", pos, center);
        } else {
            MusicDiscMod.LOGGER.info("Sending normal-world uploaded jukebox stop packet: pos={}, center={}", pos, center);
        }
        // The stop radius is a fixed 1028 blocks, so it does not depend on track attenuation.
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                center.x,
                center.y,
                center.z,
                1028.0d,
                new StopJukeboxSongPayload(pos, sableLocalPos)
        );
    }

    private static PlayJukeboxSongPayload.Track trackFor(ServerLevel level, DiscSongData.SongEntry song, ItemStack stack) {
        // The catalog length is preferred; the length stored on the disc is used when the catalog
        // has no playable entry.
        SongMetadata metadata = SongCatalog.findPlayableSong(level.getServer(), song.songId());
        double lengthSeconds = metadata != null ? metadata.lengthSeconds() : song.lengthSeconds();

        return new PlayJukeboxSongPayload.Track(
                song.songId(),
                song.title(),
                song.volume(),
                song.attenuationDistance(),
                Math.max(1.0d, lengthSeconds),
                song.monoSound(),
                song.soundSource()
        );
    }

    private static long remainingPlaylistTicks(ServerLevel level, BlockPos pos, List<PlayJukeboxSongPayload.Track> tracks) {
        // Each track counts at least 20 ticks; for example, 2.4 s rounds to 48 ticks.
        long totalTicks = tracks.stream()
                .mapToLong(track -> Math.max(20L, Math.round(track.lengthSeconds() * 20.0d)))
                .sum();
        long elapsedTicks = playlistElapsedTicks(level, pos, tracks);
        // The result is at least 20 ticks, so a new end tick always lies at least one second
        // ahead.
        return Math.max(20L, totalTicks - elapsedTicks);
    }

    private static long playlistElapsedTicks(ServerLevel level, BlockPos pos, List<PlayJukeboxSongPayload.Track> tracks) {
        long totalTicks = tracks.stream()
                .mapToLong(track -> Math.max(20L, Math.round(track.lengthSeconds() * 20.0d)))
                .sum();
        long elapsedTicks = 0L;

        if (level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox) {
            // Elapsed time comes from the jukebox's own song player and is clamped to be
            // non-negative; it is 0 when no jukebox block entity is present.
            elapsedTicks = Math.max(0L, jukebox.getSongPlayer().getTicksSinceSongStarted());
        }

        // Elapsed time is capped at one tick before the end; the total is 0 only for an empty
        // list, and then 0 is returned.
        return totalTicks <= 0L ? 0L : Math.min(elapsedTicks, totalTicks - 1L);
    }

    private static double sendRadius(List<PlayJukeboxSongPayload.Track> tracks) {
        // The radius is the largest attenuation distance plus 2; an empty list gives 32 + 2 = 34.
        int maxAttenuationDistance = tracks.stream()
                .mapToInt(PlayJukeboxSongPayload.Track::attenuationDistance)
                .max()
                .orElse(WATCH_RADIUS);
        return maxAttenuationDistance + 2d;
    }

    private static ObservedCenter observedCenterFor(ServerLevel level, JukeboxKey key) {
        ObservedCenter observed = OBSERVED_CENTERS.get(key);
        // For example, a center stored at tick 1000 is returned up to tick 1100 and is null from
        // tick 1101 onward.
        if (observed == null || level.getGameTime() - observed.gameTime() > OBSERVED_CENTER_TTL_TICKS) {
            return null;
        }
        return observed;
    }

    // Positions this far out are treated as sublevel-local coordinates rather than real world positions.
    private static boolean isProbablySableLocalPos(BlockPos pos) {
        // Only X and Z are checked; Y never makes a position count as sublevel-local.
        return Math.abs(pos.getX()) > 1_000_000 || Math.abs(pos.getZ()) > 1_000_000;
    }

    private static void stopVanillaSong(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Both the block state and the block entity must be a jukebox before its song player can
        // be stopped.
        if (!state.is(Blocks.JUKEBOX) || !(level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox)) {
            return;
        }

        jukebox.getSongPlayer().stop(level, state);
    }

    /**
     * Record equality combines dimension and position; callers always store an immutable BlockPos.
     */
    private record JukeboxKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * gameTime is the tick of the report, which the TTL and repeat checks compare against;
     * reportingPlayer is null for reports from updateObservedCenter.
     */
    private record ObservedCenter(Vec3 center, String subLevelIdentity, long gameTime, UUID reportingPlayer) {
    }
}
