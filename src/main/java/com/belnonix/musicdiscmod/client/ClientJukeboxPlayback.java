/*
 * Tracks client-side playback of uploaded songs from jukeboxes, both from server play and stop
 * packets and from jukeboxes the client finds itself. Each playback is an immutable Playback
 * record in PLAYBACKS, keyed by dimension, kind, position and sub-level identity, and every change
 * replaces the record. onClientTick must run once per client tick: it advances every playback's
 * tick counter, moves to the next track, and stops or restarts sounds as the player leaves or
 * re-enters range. Every fifth tick it scans nearby jukeboxes and reports their centers to the
 * server. Songs missing from ClientSongCache are requested from the server once, and onAudioCached
 * retries the playbacks that were waiting for them.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.MusicDiscMod;
import com.belnonix.musicdiscmod.content.DiscSongData;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.network.ObservedJukeboxCenterPayload;
import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;
import com.belnonix.musicdiscmod.network.RequestSongAudioPayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientJukeboxPlayback {
    /**
     * A track must run at least this many ticks before it can advance, and this is also the
     * shortest expected track length. A playlist that is within this many ticks of its end is
     * treated as already finished when a packet or observation starts it.
     */
    private static final int MIN_TICKS_BEFORE_ADVANCE = 40;
    /**
     * Interval between jukebox scans in tickCenterSync. It is also part of the expiry window for
     * locally observed playbacks.
     */
    private static final int CENTER_SYNC_INTERVAL_TICKS = 5;
    /**
     * A center that has not moved is still re-sent to the server after this many ticks. The same
     * interval limits how often a missing Sable playback is logged.
     */
    private static final int CENTER_RESEND_INTERVAL_TICKS = 40;

    /**
     * Holds one entry per key. Because Playback is a record, every state change puts a new
     * instance back under the same key.
     */
    private static final Map<PlaybackKey, Playback> PLAYBACKS = new HashMap<>();
    /**
     * Holds the song ids already requested from the server, so each id is sent at most once. Only
     * stopAll clears this set, and a later request for the same song is possible only after that.
     */
    private static final Set<UUID> REQUESTED_AUDIO = new HashSet<>();
    /**
     * Holds the last center sent to the server for each key. tickCenterSync uses it with
     * LAST_SENT_CENTER_TICKS to skip unchanged re-sends.
     */
    private static final Map<PlaybackKey, Vec3> LAST_SENT_CENTERS = new HashMap<>();
    private static final Map<PlaybackKey, Integer> LAST_SENT_CENTER_TICKS = new HashMap<>();
    /**
     * Holds the clientTicks value after which a locally observed playback is stopped unless a
     * later scan pushes the deadline forward.
     */
    private static final Map<PlaybackKey, Integer> LOCAL_OBSERVED_UNTIL = new HashMap<>();
    /**
     * Holds the tick of the last throttled log line for each key. Both the move logs and the
     * missing-Sable logs write to this map.
     */
    private static final Map<PlaybackKey, Integer> LAST_MOVE_LOG_TICKS = new HashMap<>();

    /**
     * Starts at 0, so the first tick decrements it to -1 and a scan runs at once. After that the
     * counter is reset to CENTER_SYNC_INTERVAL_TICKS.
     */
    private static int ticksUntilCenterSync;
    /**
     * Counts only ticks that had both a level and a player, because onClientTick returns before
     * the increment otherwise.
     */
    private static int clientTicks;

    private ClientJukeboxPlayback() {
    }

    /**
     * Starts a normal-world playback centred on the block, from the beginning of the first track.
     */
    public static void start(BlockPos pos, List<PlayJukeboxSongPayload.Track> tracks) {
        start(pos, Vec3.atCenterOf(pos), tracks, 0L);
    }

    public static void start(BlockPos pos, Vec3 center, List<PlayJukeboxSongPayload.Track> tracks, long elapsedTicks) {
        start(pos, center, tracks, elapsedTicks, false);
    }

    /**
     * Takes a play packet. Packets that arrive before the level exists are dropped, and an empty
     * track list is ignored. Otherwise the packet either replaces the playback stored under the
     * key or refreshes it. When the flag is set, the key is built from the fixed string
     * "server-observed" rather than a real sub-level. Java interns string literals, so every
     * server-sent Sable playback in a dimension is distinguished only by its position.
     */
    public static void start(BlockPos pos, Vec3 center, List<PlayJukeboxSongPayload.Track> tracks, long elapsedTicks, boolean sableSublevel) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            MusicDiscMod.LOGGER.warn("Received uploaded jukebox play packet for {} track(s) at {} before the client level was ready", tracks.size(), pos);
            return;
        }
        if (tracks.isEmpty()) {
            return;
        }

        MusicDiscMod.LOGGER.debug("Received uploaded jukebox play packet for {} track(s) at {} elapsed {} tick(s)", tracks.size(), pos, elapsedTicks);
        long totalTicks = playlistTotalTicks(tracks);
        // Treats an almost finished playlist as a stop. Example: tracks of 60 s and 30.2 s give
        // 1200 + 604 = 1804 ticks, so any elapsed value of 1764 or more stops playback at this
        // position instead of starting it.
        if (totalTicks > 0L && elapsedTicks >= Math.max(0L, totalTicks - MIN_TICKS_BEFORE_ADVANCE)) {
            stopAt(pos, sableSublevel);
            return;
        }

        PlaybackKey key = sableSublevel
                ? PlaybackKey.sable(dimension(minecraft), pos, "server-observed")
                : normalKey(minecraft, pos);
        MusicDiscMod.LOGGER.info(
                "Received uploaded jukebox play packet: key={}, kind={}, pos={}, center={}, tracks={}, elapsedTicks={}",
                key,
                sableSublevel ? "SABLE_SUBLEVEL" : "NORMAL_WORLD",
                pos,
                center,
                tracks.size(),
                elapsedTicks
        );

        Playback current = PLAYBACKS.get(key);
        // The packet carries only one position, so it is used as both the logical center and the
        // sound position.
        Playback synced = playbackAtElapsed(center, center, null, tracks, elapsedTicks, false);
        if (current != null) {
            // samePlaylist compares only the song ids in order. When they match, the existing
            // track index and tick count are kept and the packet's elapsed value is ignored; only
            // the position changes.
            if (current.samePlaylist(synced)) {
                Playback moved = current.withPositions(center, center);
                PLAYBACKS.put(key, moved);
                if (moved.sound() != null) {
                    updateSoundPosition(key, current, moved, false);
                }
                // The record keeps its current track but still has no sound, for example because
                // the audio was not cached or the player was out of range, so another start is
                // tried.
                if (current.sound() == null) {
                    tryStartPlayback(minecraft, key, moved);
                }
                return;
            }
            // The song list differs, so the old sound is stopped before the new synced playback
            // replaces it below.
            stop(minecraft, current);
        }

        PLAYBACKS.put(key, synced);
        tryStartPlayback(minecraft, key, synced);
    }

    /**
     * Called when a song's audio has arrived in the cache. It retries every playback whose current
     * track is that song and that has no sound yet. The loop runs over a copy of the entries
     * because tryStartPlayback writes records back into PLAYBACKS.
     */
    public static void onAudioCached(UUID songId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        for (Map.Entry<PlaybackKey, Playback> entry : List.copyOf(PLAYBACKS.entrySet())) {
            PlaybackKey key = entry.getKey();
            Playback playback = entry.getValue();
            if (playback.currentTrack().songId().equals(songId) && playback.sound() == null) {
                tryStartPlayback(minecraft, key, playback);
            }
        }
    }

    public static void stopAt(BlockPos pos) {
        stopAt(pos, false);
    }

    /**
     * Builds the key in the same way as start, so the stop finds the entry that a matching play
     * packet created. The entry is removed and its sound stopped. Both outcomes are logged.
     */
    public static void stopAt(BlockPos pos, boolean sableSublevel) {
        Minecraft minecraft = Minecraft.getInstance();
        PlaybackKey key = sableSublevel
                ? PlaybackKey.sable(dimension(minecraft), pos, "server-observed")
                : normalKey(minecraft, pos);
        Playback playback = PLAYBACKS.remove(key);
        if (playback != null) {
            MusicDiscMod.LOGGER.info(
                    "Received uploaded jukebox stop packet: key={}, kind={}, pos={}",
                    key,
                    sableSublevel ? "SABLE_SUBLEVEL" : "NORMAL_WORLD",
                    pos
            );
            stop(minecraft, playback);
        } else {
            MusicDiscMod.LOGGER.info(
                    "Received uploaded jukebox stop packet with no playback to stop: key={}, kind={}, pos={}",
                    key,
                    sableSublevel ? "SABLE_SUBLEVEL" : "NORMAL_WORLD",
                    pos
            );
        }
    }

    /**
     * Stops every sound and clears the pending audio requests as well as the playbacks.
     */
    public static void stopAllUploaded() {
        stopAll(Minecraft.getInstance());
    }

    /**
     * Counts only playbacks whose sound the sound manager reports as active; paused or unstarted
     * records are ignored. The test compares squared distance to the playback center and includes
     * the radius itself.
     */
    public static boolean hasUploadedMusicNear(double x, double y, double z, double radius) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return false;
        }

        double radiusSqr = radius * radius;
        for (Map.Entry<PlaybackKey, Playback> entry : PLAYBACKS.entrySet()) {
            Playback playback = entry.getValue();
            if (playback.sound() == null || !minecraft.getSoundManager().isActive(playback.sound())) {
                continue;
            }

            Vec3 center = playback.center();
            double dx = center.x - x;
            double dy = center.y - y;
            double dz = center.z - z;
            if (dx * dx + dy * dy + dz * dz <= radiusSqr) {
                return true;
            }
        }

        return false;
    }

    /**
     * Also returns true for any loaded jukebox that holds a record, including ordinary discs.
     */
    public static boolean hasMusicNear(double x, double y, double z, double radius) {
        return hasUploadedMusicNear(x, y, z, radius) || hasJukeboxNear(Minecraft.getInstance(), x, y, z, radius);
    }

    /**
     * With no level or player, all playback stops and clientTicks does not advance. Otherwise
     * playbacks tick before the scan, and the scan sees the tick count from before this tick's
     * increment.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            stopAll(minecraft);
            return;
        }

        tickActivePlayback(minecraft);
        tickCenterSync(minecraft);
        clientTicks++;
    }

    private static boolean isPlayingJukebox(Minecraft minecraft, BlockPos pos) {
        // Chunks that are not loaded count as not playing, so the block state is read only from
        // loaded chunks.
        if (!isJukeboxAnchorLoaded(minecraft, pos)) {
            return false;
        }

        BlockState state = minecraft.level.getBlockState(pos);
        return state.is(Blocks.JUKEBOX) && state.getValue(BlockStateProperties.HAS_RECORD);
    }

    /**
     * Checks every block in a cube of ceil(radius) around the point and skips positions whose
     * block center lies beyond the radius. Example: radius 2.5 gives blockRadius 3, which is 7 × 7
     * × 7 = 343 positions checked before the distance filter.
     */
    private static boolean hasJukeboxNear(Minecraft minecraft, double x, double y, double z, double radius) {
        if (minecraft.level == null) {
            return false;
        }

        int blockRadius = Mth.ceil(radius);
        BlockPos origin = BlockPos.containing(x, y, z);
        double radiusSqr = radius * radius;

        for (int offsetX = -blockRadius; offsetX <= blockRadius; offsetX++) {
            for (int offsetY = -blockRadius; offsetY <= blockRadius; offsetY++) {
                for (int offsetZ = -blockRadius; offsetZ <= blockRadius; offsetZ++) {
                    BlockPos pos = origin.offset(offsetX, offsetY, offsetZ);
                    if (pos.distToCenterSqr(x, y, z) > radiusSqr) {
                        continue;
                    }

                    if (isPlayingJukebox(minecraft, pos)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs once per tick. Each entry is checked in this order: stop a normal-world entry whose
     * loaded jukebox is empty, stop an expired local observation, add one tick, advance the track
     * if it is due, drop the sound when the player is out of range, and otherwise start the sound
     * if there is none. The tick counter keeps running while the player is out of range, so a
     * restart resumes at the right offset.
     */
    private static void tickActivePlayback(Minecraft minecraft) {
        for (Map.Entry<PlaybackKey, Playback> entry : List.copyOf(PLAYBACKS.entrySet())) {
            PlaybackKey key = entry.getKey();
            // isKnownEmptyJukebox returns false for unloaded chunks, so playback of a jukebox that
            // has been unloaded carries on.
            if (key.kind() == PlaybackKind.NORMAL_WORLD && isKnownEmptyJukebox(minecraft, key.pos())) {
                stopKey(minecraft, key, "normal jukebox is now empty");
                continue;
            }
            // Only startObservedPlayback marks playbacks as locally observed, and it always sets a
            // deadline. The default of 0 therefore applies only if no deadline was set.
            if (entry.getValue().localObserved() && LOCAL_OBSERVED_UNTIL.getOrDefault(key, 0) < clientTicks) {
                stopKey(minecraft, key, "Sable observation expired");
                continue;
            }

            Playback playback = entry.getValue().withAdditionalTick();
            PLAYBACKS.put(key, playback);

            if (shouldAdvance(minecraft, playback)) {
                advancePlayback(minecraft, key, playback);
                continue;
            }

            // Sable playbacks skip this range check. For the others, the entry and its progress
            // are kept and only the sound is released.
            if (playback.sableSubLevel() == null && !isPlayerInDiscRange(minecraft, playback.center(), playback.currentTrack().attenuationDistance())) {
                if (playback.sound() != null) {
                    stop(minecraft, playback);
                    PLAYBACKS.put(key, playback.withoutSound());
                }
                continue;
            }

            if (playback.sound() == null) {
                tryStartPlayback(minecraft, key, playback);
            }
        }
    }

    /**
     * Tracks with a positive length advance after their expected duration, rounded up to whole
     * ticks and never shorter than 40. Example: 90.5 s gives 1810 ticks, and 1.0 s gives max(40,
     * 20) = 40. When the length is zero or less, the track advances once its sound is no longer
     * active.
     */
    private static boolean shouldAdvance(Minecraft minecraft, Playback playback) {
        if (playback.ticksSinceTrackStarted() < MIN_TICKS_BEFORE_ADVANCE) {
            return false;
        }

        int expectedTicks = Math.max(MIN_TICKS_BEFORE_ADVANCE, (int) Math.ceil(playback.currentTrack().lengthSeconds() * 20.0));
        if (playback.currentTrack().lengthSeconds() > 0.0) {
            return playback.ticksSinceTrackStarted() >= expectedTicks;
        }

        return !minecraft.getSoundManager().isActive(playback.sound());
    }

    /**
     * Returns true only when the chunk is loaded, the block is a jukebox, and it holds no record.
     * Any other block or an unloaded chunk gives false.
     */
    private static boolean isKnownEmptyJukebox(Minecraft minecraft, BlockPos pos) {
        if (!isJukeboxAnchorLoaded(minecraft, pos)) {
            return false;
        }

        BlockState state = minecraft.level.getBlockState(pos);
        return state.is(Blocks.JUKEBOX) && !state.getValue(BlockStateProperties.HAS_RECORD);
    }

    /**
     * After the last track, the sound is stopped and the entry removed. Otherwise a fresh record
     * starts the next track at tick 0 with no sound. It is stored before tryStartPlayback, which
     * may replace it with a copy that carries the new sound.
     */
    private static void advancePlayback(Minecraft minecraft, PlaybackKey key, Playback playback) {
        int nextIndex = playback.trackIndex() + 1;
        if (nextIndex >= playback.tracks().size()) {
            stop(minecraft, playback);
            PLAYBACKS.remove(key);
            return;
        }

        Playback next = new Playback(playback.center(), playback.soundPosition(), playback.sableSubLevel(), playback.tracks(), nextIndex, null, 0, playback.localObserved());
        PLAYBACKS.put(key, next);
        tryStartPlayback(minecraft, key, next);
    }

    /**
     * Returns without a sound when the song is muted, when a normal-world playback is out of
     * range, or when the audio is not cached. tickActivePlayback calls it again on each later tick
     * while the record still has no sound. The cached path records the sound in PLAYBACKS before
     * handing it to the sound manager, and it starts the sound at ticksSinceTrackStarted as its
     * offset.
     */
    private static void tryStartPlayback(Minecraft minecraft, PlaybackKey key, Playback playback) {
        UUID songId = playback.currentTrack().songId();
        if (ClientDiscMute.isMuted()) {
            MusicDiscMod.LOGGER.info("Uploaded song {} at {} is muted locally; skipping playback", songId, key);
            return;
        }
        if (playback.sableSubLevel() == null && !isPlayerInDiscRange(minecraft, playback.center(), playback.currentTrack().attenuationDistance())) {
            MusicDiscMod.LOGGER.info("Uploaded song {} at {} skipped because player is outside attenuation range", songId, key);
            return;
        }

        Optional<Path> cached = ClientSongCache.find(songId);
        if (cached.isEmpty()) {
            // Set.add returns false for an id that is already pending, so only the first playback
            // to need a song sends the request.
            if (REQUESTED_AUDIO.add(songId)) {
                MusicDiscMod.LOGGER.info("Uploaded song {} for {} is not cached yet; requesting audio from server", songId, key);
                PacketDistributor.sendToServer(new RequestSongAudioPayload(songId));
            } else {
                MusicDiscMod.LOGGER.info("Uploaded song {} for {} is not cached yet; request already pending", songId, key);
            }
            return;
        }

        UploadedDiscSoundInstance sound = new UploadedDiscSoundInstance(
                cached.get(),
                playback.center(),
                playback.soundPosition(),
                playback.sableSubLevel(),
                playback.currentTrack().volume(),
                playback.currentTrack().attenuationDistance(),
                playback.ticksSinceTrackStarted(),
                playback.currentTrack().monoSound(),
                playback.currentTrack().soundSource()
        );
        PLAYBACKS.put(key, playback.withSound(sound));
        MusicDiscMod.LOGGER.info(
                "Playing cached uploaded song {} ({}) from {} at key={}, center={}, soundPosition={}, sable={}, offsetTicks={}, mono={}",
                songId,
                playback.currentTrack().title(),
                cached.get(),
                key,
                playback.center(),
                playback.soundPosition(),
                playback.sableSubLevel() != null,
                playback.ticksSinceTrackStarted(),
                playback.currentTrack().monoSound()
        );
        minecraft.getSoundManager().play(sound);
    }

    /**
     * Removes the entry first, so later ticks do not restart it. Nothing is logged when the key is
     * absent.
     */
    private static void stopKey(Minecraft minecraft, PlaybackKey key, String reason) {
        Playback playback = PLAYBACKS.remove(key);
        if (playback != null) {
            MusicDiscMod.LOGGER.info("Stopping uploaded jukebox playback at key={} because {}", key, reason);
            stop(minecraft, playback);
        }
    }

    /**
     * Stops all sounds and clears the playbacks and pending requests. The center-sync, observation
     * and log-throttle maps are left unchanged.
     */
    private static void stopAll(Minecraft minecraft) {
        PLAYBACKS.values().forEach(playback -> stop(minecraft, playback));
        PLAYBACKS.clear();
        REQUESTED_AUDIO.clear();
    }

    /**
     * Marks the sound instance as stopped before asking the sound manager to stop it. Removing or
     * replacing the entry is left to the caller.
     */
    private static void stop(Minecraft minecraft, Playback playback) {
        if (playback.sound() != null) {
            playback.sound().markStopped();
            minecraft.getSoundManager().stop(playback.sound());
        }
    }

    /**
     * The radius is the track's attenuation distance, at least 1 block, and the test is strict.
     * Example: with a distance of 16, a player 15.9 blocks from the center is in range and one 16
     * blocks away is not.
     */
    private static boolean isPlayerInDiscRange(Minecraft minecraft, Vec3 center, int attenuationDistance) {
        if (minecraft.player == null) {
            return false;
        }

        double dx = center.x - minecraft.player.getX();
        double dy = center.y - minecraft.player.getY();
        double dz = center.z - minecraft.player.getZ();
        double radius = Math.max(1, attenuationDistance);
        return dx * dx + dy * dy + dz * dz < radius * radius;
    }

    private static boolean isJukeboxAnchorLoaded(Minecraft minecraft, BlockPos pos) {
        return minecraft.level != null && minecraft.level.hasChunkAt(pos);
    }

    /**
     * Counts down and runs once every CENTER_SYNC_INTERVAL_TICKS ticks. If the level or player is
     * missing, the counter is not reset, so the scan is tried again on the next tick. For each
     * observed jukebox, playback is started or moved first, and then its center is sent unless it
     * moved at most 0.1 blocks (0.01 squared) and was sent fewer than 40 ticks ago. Example: a
     * center sent at tick 100 that has not moved is next sent at tick 140.
     */
    private static void tickCenterSync(Minecraft minecraft) {
        if (--ticksUntilCenterSync > 0) {
            return;
        }
        if (!(minecraft.level instanceof ClientLevel level) || minecraft.player == null) {
            return;
        }
        ticksUntilCenterSync = CENTER_SYNC_INTERVAL_TICKS;

        for (ObservedCenter observed : observedCenters(level, minecraft.player.blockPosition(), minecraft.player.position())) {
            // Entries from the vanilla chunk scan carry no tracks, so for them this loop only
            // reports the center.
            if (!observed.tracks().isEmpty()) {
                startObservedPlayback(minecraft, observed);
            }
            if (observed.sableSubLevel() != null) {
                updateObservedSableCenter(minecraft, observed);
            }

            PlaybackKey key = observed.key(minecraft);
            Vec3 last = LAST_SENT_CENTERS.get(key);
            int lastSentTick = LAST_SENT_CENTER_TICKS.getOrDefault(key, Integer.MIN_VALUE);
            if (last != null && last.distanceToSqr(observed.center()) <= 0.01 && clientTicks - lastSentTick < CENTER_RESEND_INTERVAL_TICKS) {
                continue;
            }
            LAST_SENT_CENTERS.put(key, observed.center());
            LAST_SENT_CENTER_TICKS.put(key, clientTicks);
            if (observed.sableSubLevel() != null) {
                MusicDiscMod.LOGGER.info(
                        "Sending observed Sable jukebox center: localPos={}, projectedCenter={}, subLevelIdentity={}",
                        observed.pos(),
                        observed.center(),
                        observed.subLevelIdentity()
                );
            }
            PacketDistributor.sendToServer(new ObservedJukeboxCenterPayload(
                    observed.pos(),
                    observed.center(),
                    observed.subLevelIdentity()
            ));
        }
    }

    /**
     * Starts or refreshes a playback found by the local scan. The expiry deadline becomes
     * clientTicks + 5 + 20. Example: seen at tick 100, the deadline is 125, and tickActivePlayback
     * stops the playback from tick 126 unless a later scan refreshes it. Unlike start, a matching
     * playlist that already has a sound is only moved, and the restart is tried only when there is
     * no sound.
     */
    private static void startObservedPlayback(Minecraft minecraft, ObservedCenter observed) {
        PlaybackKey key = observed.key(minecraft);
        LOCAL_OBSERVED_UNTIL.put(key, clientTicks + CENTER_SYNC_INTERVAL_TICKS + 20);
        MusicDiscMod.LOGGER.info(
                "Observed uploaded jukebox playback: key={}, pos={}, center={}, soundPosition={}, sable={}, tracks={}, elapsedTicks={}",
                key,
                observed.pos(),
                observed.center(),
                observed.soundPosition(),
                observed.sableSubLevel() != null,
                observed.tracks().size(),
                observed.elapsedTicks()
        );
        long totalTicks = playlistTotalTicks(observed.tracks());
        if (totalTicks > 0L && observed.elapsedTicks() >= Math.max(0L, totalTicks - MIN_TICKS_BEFORE_ADVANCE)) {
            stopKey(minecraft, key, "observed playlist is already complete");
            return;
        }
        Playback synced = playbackAtElapsed(
                observed.center(),
                observed.soundPosition(),
                observed.sableSubLevel(),
                observed.tracks(),
                observed.elapsedTicks(),
                true
        );
        Playback current = PLAYBACKS.get(key);
        if (current != null) {
            if (current.samePlaylist(synced)) {
                Playback moved = current.withPositions(observed.center(), observed.soundPosition()).withLocalObserved(true);
                PLAYBACKS.put(key, moved);
                if (moved.sound() != null) {
                    updateSoundPosition(key, current, moved, false);
                } else {
                    tryStartPlayback(minecraft, key, moved);
                }
                return;
            }
            stop(minecraft, current);
        }

        PLAYBACKS.put(key, synced);
        tryStartPlayback(minecraft, key, synced);
    }

    /**
     * Moves the first Sable playback found at this position to the observed center, whatever its
     * sub-level identity. The observed center is used for both the center and the sound position.
     */
    private static void updateObservedSableCenter(Minecraft minecraft, ObservedCenter observed) {
        Optional<PlaybackKey> key = findSablePlaybackKey(minecraft, observed.pos());
        if (key.isEmpty()) {
            logMissingSablePlayback(observed);
            return;
        }

        Playback current = PLAYBACKS.get(key.get());
        if (current == null) {
            logMissingSablePlayback(observed);
            return;
        }

        Playback moved = current.withPositions(observed.center(), observed.center());
        PLAYBACKS.put(key.get(), moved);
        if (moved.sound() != null) {
            updateSoundPosition(key.get(), current, moved, true);
        }
    }

    /**
     * Returns the first match in HashMap key order. That order is unspecified when several Sable
     * keys share the dimension and position.
     */
    private static Optional<PlaybackKey> findSablePlaybackKey(Minecraft minecraft, BlockPos pos) {
        ResourceKey<Level> dimension = dimension(minecraft);
        return PLAYBACKS.keySet().stream()
                .filter(key -> key.kind() == PlaybackKind.SABLE_SUBLEVEL)
                .filter(key -> key.dimension().equals(dimension))
                .filter(key -> key.pos().equals(pos))
                .findFirst();
    }

    /**
     * Does nothing when both the center and the sound position moved by at most 0.01 blocks
     * (0.0001 squared). A move of the center by more than 0.25 blocks is logged, throttled per
     * key.
     */
    private static void updateSoundPosition(PlaybackKey key, Playback oldPlayback, Playback newPlayback, boolean fromObservedCenter) {
        if (oldPlayback.center().distanceToSqr(newPlayback.center()) <= 0.0001
                && oldPlayback.soundPosition().distanceToSqr(newPlayback.soundPosition()) <= 0.0001) {
            return;
        }

        if (newPlayback.sound() != null) {
            newPlayback.sound().updateMovingPosition(newPlayback.center(), newPlayback.soundPosition());
        }

        if (oldPlayback.center().distanceToSqr(newPlayback.center()) > 0.25 * 0.25
                && shouldLogMove(key)) {
            MusicDiscMod.LOGGER.info(
                    "Updated Sable uploaded jukebox playback position: key={}, oldCenter={}, newCenter={}, soundPosition={}, source={}",
                    key,
                    oldPlayback.center(),
                    newPlayback.center(),
                    newPlayback.soundPosition(),
                    fromObservedCenter ? "observed-center" : "play-packet"
            );
        }
    }

    /**
     * The default is clientTicks - 20, so the first call for a key logs. After that, each key logs
     * at most once every 20 ticks.
     */
    private static boolean shouldLogMove(PlaybackKey key) {
        int last = LAST_MOVE_LOG_TICKS.getOrDefault(key, clientTicks - 20);
        if (clientTicks - last < 20) {
            return false;
        }
        LAST_MOVE_LOG_TICKS.put(key, clientTicks);
        return true;
    }

    /**
     * Throttled to once every 40 ticks per key. The key is built from the real sub-level, so it is
     * throttled apart from the "server-observed" keys.
     */
    private static void logMissingSablePlayback(ObservedCenter observed) {
        PlaybackKey key = PlaybackKey.sable(
                dimension(Minecraft.getInstance()),
                observed.pos(),
                observed.sableSubLevel()
        );
        int last = LAST_MOVE_LOG_TICKS.getOrDefault(key, clientTicks - CENTER_RESEND_INTERVAL_TICKS);
        if (clientTicks - last < CENTER_RESEND_INTERVAL_TICKS) {
            return;
        }
        LAST_MOVE_LOG_TICKS.put(key, clientTicks);
        MusicDiscMod.LOGGER.info(
                "Observed Sable center update has no active playback yet: pos={}, center={}",
                observed.pos(),
                observed.center()
        );
    }

    /**
     * The vanilla chunk scan and SableJukeboxCenters both append to the same list. Vanilla entries
     * come first.
     */
    private static List<ObservedCenter> observedCenters(ClientLevel level, BlockPos playerPos, Vec3 playerCenter) {
        List<ObservedCenter> observed = new ArrayList<>();
        addVanillaObservedCenters(level, playerPos, playerCenter, observed);
        SableJukeboxCenters.addObservedCenters(level, playerCenter, observed);
        return observed;
    }

    private static void addVanillaObservedCenters(ClientLevel level, BlockPos playerPos, Vec3 playerCenter, List<ObservedCenter> observed) {
        // Scans a square of chunks reaching two chunks past the render distance, and at least two
        // chunks. Example: a render distance of 12 gives a radius of 14, which is 29 × 29 = 841
        // chunks. Only chunks already loaded at FULL status are read, because the false argument
        // does not load new ones.
        int chunkRadius = Math.max(2, Minecraft.getInstance().options.renderDistance().get() + 2);
        int centerChunkX = playerPos.getX() >> 4;
        int centerChunkZ = playerPos.getZ() >> 4;

        for (int chunkX = centerChunkX - chunkRadius; chunkX <= centerChunkX + chunkRadius; chunkX++) {
            for (int chunkZ = centerChunkZ - chunkRadius; chunkZ <= centerChunkZ + chunkRadius; chunkZ++) {
                LevelChunk chunk = level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
                if (chunk == null) {
                    continue;
                }

                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    Vec3 center = Vec3.atCenterOf(blockEntity.getBlockPos());
                    // Skips block entities whose centers are farther than 1152 blocks from the
                    // player.
                    if (center.distanceToSqr(playerCenter) > Math.pow(1152.0, 2.0)) {
                        continue;
                    }
                    addObservedCenter(blockEntity, center, center, null, List.of(), 0L, observed);
                }
            }
        }
    }

    /**
     * Keeps only jukeboxes that hold one of the uploaded-disc items. The position is copied with
     * immutable() so the record does not share a mutable position.
     */
    private static void addObservedCenter(BlockEntity blockEntity, Vec3 center, Vec3 soundPosition, Object sableSubLevel, List<PlayJukeboxSongPayload.Track> tracks, long elapsedTicks, List<ObservedCenter> observed) {
        if (blockEntity instanceof JukeboxBlockEntity jukebox && isUploadedJukebox(jukebox.getTheItem())) {
            observed.add(new ObservedCenter(
                    jukebox.getBlockPos().immutable(),
                    center,
                    soundPosition,
                    sableSubLevel,
                    tracks,
                    elapsedTicks
            ));
        }
    }

    private static boolean isUploadedJukebox(ItemStack stack) {
        return stack.is(ModItems.BURNED_CD.get()) || stack.is(ModItems.DISC_STACK.get());
    }

    /**
     * Converts a stack's song data into packet tracks and raises every length to at least one
     * second.
     */
    static List<PlayJukeboxSongPayload.Track> tracksFor(ItemStack stack) {
        return DiscSongData.songs(stack).stream()
                .map(song -> new PlayJukeboxSongPayload.Track(song.songId(), song.title(), song.volume(), song.attenuationDistance(), Math.max(1.0, song.lengthSeconds()), song.monoSound(), song.soundSource()))
                .toList();
    }

    /**
     * Walks the tracks and subtracts each one's length in ticks (rounded, at least 20) until the
     * remaining time falls inside a track. Example: 60 s and 30 s tracks with 1500 elapsed ticks
     * give track 1 at tick 300. Time beyond the end stays in the last track, negative elapsed time
     * counts as 0, and the offset is capped at Integer.MAX_VALUE. Callers pass non-empty lists;
     * the final return handles an empty one.
     */
    private static Playback playbackAtElapsed(Vec3 center, Vec3 soundPosition, Object sableSubLevel, List<PlayJukeboxSongPayload.Track> tracks, long elapsedTicks, boolean localObserved) {
        long remaining = Math.max(0L, elapsedTicks);
        for (int index = 0; index < tracks.size(); index++) {
            long trackTicks = Math.max(20L, Math.round(tracks.get(index).lengthSeconds() * 20.0));
            if (remaining < trackTicks || index == tracks.size() - 1) {
                return new Playback(center, soundPosition, sableSubLevel, List.copyOf(tracks), index, null, (int) Math.min(Integer.MAX_VALUE, remaining), localObserved);
            }
            remaining -= trackTicks;
        }

        return new Playback(center, soundPosition, sableSubLevel, List.copyOf(tracks), 0, null, 0, localObserved);
    }

    /**
     * Adds each track's length rounded to ticks, with a minimum of 20 ticks per track. This
     * matches the arithmetic in playbackAtElapsed.
     */
    private static long playlistTotalTicks(List<PlayJukeboxSongPayload.Track> tracks) {
        return tracks.stream().mapToLong(track -> Math.max(20L, Math.round(track.lengthSeconds() * 20.0))).sum();
    }

    private static PlaybackKey normalKey(Minecraft minecraft, BlockPos pos) {
        return PlaybackKey.normal(dimension(minecraft), pos);
    }

    /**
     * Falls back to the overworld when there is no level, so keys can still be built during
     * teardown.
     */
    private static ResourceKey<Level> dimension(Minecraft minecraft) {
        return minecraft.level == null ? Level.OVERWORLD : minecraft.level.dimension();
    }

    /**
     * An immutable playback state. sableSubLevel is null in the normal world, sound is null while
     * nothing is playing, and ticksSinceTrackStarted is both the progress through the current
     * track and the offset used when a sound starts.
     */
    private record Playback(
            Vec3 center,
            Vec3 soundPosition,
            Object sableSubLevel,
            List<PlayJukeboxSongPayload.Track> tracks,
            int trackIndex,
            UploadedDiscSoundInstance sound,
            int ticksSinceTrackStarted,
            boolean localObserved
    ) {
        PlayJukeboxSongPayload.Track currentTrack() {
            return this.tracks.get(this.trackIndex);
        }

        Playback withCenter(Vec3 center) {
            return new Playback(center, this.soundPosition, this.sableSubLevel, this.tracks, this.trackIndex, this.sound, this.ticksSinceTrackStarted, this.localObserved);
        }

        Playback withPositions(Vec3 center, Vec3 soundPosition) {
            return new Playback(center, soundPosition, this.sableSubLevel, this.tracks, this.trackIndex, this.sound, this.ticksSinceTrackStarted, this.localObserved);
        }

        Playback withSound(UploadedDiscSoundInstance sound) {
            return new Playback(this.center, this.soundPosition, this.sableSubLevel, this.tracks, this.trackIndex, sound, this.ticksSinceTrackStarted, this.localObserved);
        }

        Playback withoutSound() {
            return new Playback(this.center, this.soundPosition, this.sableSubLevel, this.tracks, this.trackIndex, null, this.ticksSinceTrackStarted, this.localObserved);
        }

        Playback withAdditionalTick() {
            return new Playback(this.center, this.soundPosition, this.sableSubLevel, this.tracks, this.trackIndex, this.sound, this.ticksSinceTrackStarted + 1, this.localObserved);
        }

        Playback withLocalObserved(boolean localObserved) {
            return new Playback(this.center, this.soundPosition, this.sableSubLevel, this.tracks, this.trackIndex, this.sound, this.ticksSinceTrackStarted, localObserved);
        }

        /**
         * Adds the tick lengths of the tracks before the current one, using the same rounding and
         * 20-tick minimum as playlistTotalTicks, to the current track's ticks.
         */
        long playlistElapsedTicks() {
            long ticks = this.ticksSinceTrackStarted;
            for (int index = 0; index < this.trackIndex; index++) {
                ticks += Math.max(20L, Math.round(this.tracks.get(index).lengthSeconds() * 20.0));
            }
            return ticks;
        }

        /**
         * Compares only the song ids, in order. Differences in title, volume, attenuation distance
         * or length are ignored.
         */
        boolean samePlaylist(Playback other) {
            if (this.tracks.size() != other.tracks.size()) {
                return false;
            }
            for (int index = 0; index < this.tracks.size(); index++) {
                if (!this.tracks.get(index).songId().equals(other.tracks.get(index).songId())) {
                    return false;
                }
            }
            return true;
        }
    }

    private enum PlaybackKind {
        NORMAL_WORLD,
        SABLE_SUBLEVEL
    }

    /**
     * Record equality uses all four fields. Normal-world keys use an empty identity, so they never
     * equal a Sable key at the same position.
     */
    private record PlaybackKey(ResourceKey<Level> dimension, PlaybackKind kind, BlockPos pos, String subLevelIdentity) {
        private static PlaybackKey normal(ResourceKey<Level> dimension, BlockPos pos) {
            return new PlaybackKey(dimension, PlaybackKind.NORMAL_WORLD, pos.immutable(), "");
        }

        private static PlaybackKey sable(ResourceKey<Level> dimension, BlockPos pos, Object subLevel) {
            return new PlaybackKey(dimension, PlaybackKind.SABLE_SUBLEVEL, pos.immutable(), sableIdentity(subLevel));
        }

        /**
         * Identity is based on the object's class name and identity hash code rather than equals,
         * so two distinct but equal sub-level objects produce different keys.
         */
        private static String sableIdentity(Object subLevel) {
            return subLevel == null ? "null" : subLevel.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(subLevel));
        }
    }

    /**
     * Public so that SableJukeboxCenters can add entries to the list that the scan builds.
     */
    public record ObservedCenter(
            BlockPos pos,
            Vec3 center,
            Vec3 soundPosition,
            Object sableSubLevel,
            List<PlayJukeboxSongPayload.Track> tracks,
            long elapsedTicks
    ) {
        /**
         * Normal-world entries send an empty identity to the server. Sable entries send the same
         * identity string that their key uses.
         */
        private String subLevelIdentity() {
            return this.sableSubLevel == null ? "" : PlaybackKey.sableIdentity(this.sableSubLevel);
        }

        private PlaybackKey key(Minecraft minecraft) {
            if (this.sableSubLevel != null) {
                return PlaybackKey.sable(dimension(minecraft), this.pos, this.sableSubLevel);
            }
            return PlaybackKey.normal(dimension(minecraft), this.pos);
        }
    }
}
