/*
 * Tests ClientJukeboxPlayback's timing rules by calling its private methods through reflection. It
 * also tests the client behaviour built on them: which track a play packet starts and whose audio
 * it requests, the banded volume fall-off of UploadedDiscSoundInstance, and that muting holds back
 * audio requests until unmuted. All tests share one client-enabled launcher, started once for the
 * class.
 */
package com.belnonix.musicdiscmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;
import com.belnonix.musicdiscmod.network.RequestSongAudioPayload;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.StandInConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientPlaybackRulesTest {
    @TempDir
    static Path gameDir;
    static StandInLauncher host;

    @BeforeAll
    static void start() {
        host = StandInLauncher.start(gameDir, true);
    }

    @Test
    void elapsedTicksMapToATrackAndOffsetAndTracksAdvanceAfterTheirLength() throws Exception {
        Vec3 center = Vec3.ZERO;
        List<PlayJukeboxSongPayload.Track> tenAndFive = List.of(track(10), track(5));
        // At 20 ticks a second the 10 s track lasts 200 ticks, so 250 elapsed ticks fall 50 ticks
        // into the second track.
        assertPlayback(1, 50, call("playbackAtElapsed", center, center, null, tenAndFive, 250L, false));
        // Past the 300-tick playlist end, the index stays on the last track and the offset keeps
        // counting: 10000 - 200 = 9800.
        assertPlayback(1, 9800, call("playbackAtElapsed", center, center, null, tenAndFive, 10000L, false));

        // A track advances after its length (3.2 s: 64 ticks), never before 40 ticks (a 1 s track at 39).
        assertFalse(advancesAt(3.2, 63L));
        assertTrue(advancesAt(3.2, 64L));
        assertFalse(advancesAt(1.0, 39L));

        // A play packet within 40 ticks of the playlist end (300 ticks) starts nothing; one before it starts the
        // second track, which asks the server for its audio.
        BlockPos pos = host.player.blockPosition();
        Vec3 here = host.player.position();
        // This list gets fresh random song ids, which keeps its requests apart from those of
        // tenAndFive.
        List<PlayJukeboxSongPayload.Track> late = List.of(track(10), track(5));
        // 260 is exactly 40 ticks before the 300-tick end, and that already counts as too late.
        ClientJukeboxPlayback.start(pos, here, late, 260L);
        ClientJukeboxPlayback.start(pos, here, tenAndFive, 250L);
        List<UUID> requested = StandInConnection.sentToServer().stream()
                .filter(RequestSongAudioPayload.class::isInstance)
                .map(payload -> ((RequestSongAudioPayload) payload).songId())
                .toList();
        assertTrue(requested.contains(tenAndFive.get(1).songId()));
        assertFalse(requested.contains(tenAndFive.get(0).songId()) || requested.contains(late.get(1).songId()));
    }

    @Test
    void volumeFallsOffInBandsOfTheAttenuationRadius() {
        Vec3 center = new Vec3(0.5, 64, 0.5);
        UploadedDiscSoundInstance sound = new UploadedDiscSoundInstance(gameDir.resolve("song.ogg"), center, 1.0F, 40, 0, false);
        // For a 40-block radius the expected volume is full up to 30 blocks. It drops by quarters
        // at 32, 34 and 37 blocks, and is zero from 40 on.
        double[] distances = {10, 30, 32, 34, 37, 40, 45};
        float[] volumes = {1.0F, 1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.0F};
        for (int i = 0; i < distances.length; i++) {
            Minecraft.getInstance().player.setPos(center.x + distances[i], center.y, center.z);
            // tick recomputes the volume from the player's new position.
            sound.tick();
            assertEquals(volumes[i], sound.getVolume(), 1e-4, "at " + distances[i]);
        }
    }

    @Test
    void mutedClientAsksForNoAudio() {
        Vec3 here = host.player.position();
        List<PlayJukeboxSongPayload.Track> tracks = List.of(track(30));
        ClientDiscMute.setMuted(true);
        ClientJukeboxPlayback.start(host.player.blockPosition().offset(0, 3, 0), here, tracks, 0L);
        assertFalse(StandInConnection.sentToServer().contains(new RequestSongAudioPayload(tracks.get(0).songId())));
        ClientDiscMute.setMuted(false);
        // One client tick after unmuting, the running playback requests the audio it held back.
        host.tick();
        assertTrue(StandInConnection.sentToServer().contains(new RequestSongAudioPayload(tracks.get(0).songId())));
    }

    private static PlayJukeboxSongPayload.Track track(double seconds) {
        // Each track gets a random song id, so a request can be traced to the track it was for.
        return new PlayJukeboxSongPayload.Track(UUID.randomUUID(), "t", 1.0F, 32, seconds, false, "RECORDS");
    }

    private static boolean advancesAt(double seconds, long elapsedTicks) throws Exception {
        Object playback = call("playbackAtElapsed", Vec3.ZERO, Vec3.ZERO, null, List.of(track(seconds)), elapsedTicks, false);
        return (boolean) call("shouldAdvance", Minecraft.getInstance(), playback);
    }

    private static void assertPlayback(int trackIndex, int offsetTicks, Object playback) throws Exception {
        assertEquals(trackIndex, call(playback, "trackIndex"));
        assertEquals(offsetTicks, call(playback, "ticksSinceTrackStarted"));
    }

    /** Runs one of ClientJukeboxPlayback's private rules, or a member of its private Playback record. */
    private static Object call(String name, Object... args) throws Exception {
        return invoke(ClientJukeboxPlayback.class, null, name, args);
    }

    private static Object call(Object target, String name) throws Exception {
        // With no arguments, this reads a record component such as trackIndex.
        return invoke(target.getClass(), target, name);
    }

    /**
     * Matches by name and parameter count only, and takes the first declared match. setAccessible
     * opens private members. Primitive arguments arrive boxed and invoke unboxes them.
     */
    private static Object invoke(Class<?> owner, Object target, String name, Object... args) throws Exception {
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
