package com.belnonix.musicdiscmod.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;
import com.belnonix.musicdiscmod.network.RequestSongAudioPayload;
import com.belnonix.musicdiscmod.network.SongAudioChunkPayload;
import com.belnonix.musicdiscmod.network.SongAudioFinishPayload;
import com.belnonix.musicdiscmod.network.SongAudioStartPayload;

import java.lang.reflect.Method;
import java.nio.file.Files;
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
        assertPlayback(0, 0, call("playbackAtElapsed", center, center, null, tenAndFive, 0L, false));
        assertPlayback(1, 50, call("playbackAtElapsed", center, center, null, tenAndFive, 250L, false));
        assertPlayback(1, 9800, call("playbackAtElapsed", center, center, null, tenAndFive, 10000L, false));

        Minecraft minecraft = Minecraft.getInstance();
        for (double seconds : new double[] {3.2, 1.0}) {
            int due = Math.max(40, (int) Math.ceil(seconds * 20));
            List<PlayJukeboxSongPayload.Track> one = List.of(track(seconds));
            assertEquals(false, call("shouldAdvance", minecraft, call("playbackAtElapsed", center, center, null, one, due - 1L, false)));
            assertEquals(true, call("shouldAdvance", minecraft, call("playbackAtElapsed", center, center, null, one, (long) due, false)));
        }

        // A play packet within 40 ticks of the playlist end (300 ticks) starts nothing; one before it starts the
        // second track, which asks the server for its audio.
        BlockPos pos = host.player.blockPosition();
        Vec3 here = host.player.position();
        List<PlayJukeboxSongPayload.Track> late = List.of(track(10), track(5));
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
        double[] distances = {10, 30, 32, 34, 37, 40, 45};
        float[] volumes = {1.0F, 1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.0F};
        for (int i = 0; i < distances.length; i++) {
            Minecraft.getInstance().player.setPos(center.x + distances[i], center.y, center.z);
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
        host.tick();
        assertTrue(StandInConnection.sentToServer().contains(new RequestSongAudioPayload(tracks.get(0).songId())));
    }

    @Test
    void onlyADownloadWithExactlyTheAnnouncedByteCountIsCached() throws Exception {
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        Path cache = gameDir.resolve("vaocorpmusicdiscs/cache");
        for (long announced : new long[] {11, 9, 10}) {
            UUID id = UUID.randomUUID();
            ClientSongCache.begin(new SongAudioStartPayload(id, "t", announced));
            ClientSongCache.append(new SongAudioChunkPayload(id, bytes));
            ClientSongCache.finish(new SongAudioFinishPayload(id));
            assertFalse(Files.exists(cache.resolve(id + ".ogg.part")));
            assertEquals(announced == 10, ClientSongCache.find(id).isPresent(), "announced " + announced);
            if (announced == 10) {
                assertArrayEquals(bytes, Files.readAllBytes(cache.resolve(id + ".ogg")));
            }
        }
    }

    private static PlayJukeboxSongPayload.Track track(double seconds) {
        return new PlayJukeboxSongPayload.Track(UUID.randomUUID(), "t", 1.0F, 32, seconds, false, "RECORDS");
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
        return invoke(target.getClass(), target, name);
    }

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
