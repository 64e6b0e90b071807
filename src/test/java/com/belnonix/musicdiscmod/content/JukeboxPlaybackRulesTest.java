/*
 * Checks rules of JukeboxPlaybackEvents that clients depend on. The first test sets a jukebox's
 * song player to a chosen elapsed tick count and calls private static helpers by reflection with a
 * fixed two-track playlist. The second sends observed-centre payloads from the client and reads
 * which centres the server answered with a play payload. Both share one launcher and level started
 * once for the class.
 */
package com.belnonix.musicdiscmod.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.network.ObservedJukeboxCenterPayload;
import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;
import com.belnonix.musicdiscmod.storage.SongMetadata;
import com.belnonix.musicdiscmod.storage.SongVisibility;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.StandInConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JukeboxPlaybackRulesTest {
    @TempDir
    static Path gameDir;
    static StandInLauncher host;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        host = StandInLauncher.start(gameDir, true);
        level = host.server.overworld();
    }

    @Test
    void playlistTicksAndSendRadiusFollowTheWorkedExamples() throws Exception {
        BlockPos pos = new BlockPos(5, 64, 5);
        level.setBlockAndUpdate(pos, Blocks.JUKEBOX.defaultBlockState());
        JukeboxSongPlayer songPlayer = ((JukeboxBlockEntity) level.getBlockEntity(pos)).getSongPlayer();
        JukeboxSong song = JukeboxSong.byKey(ModItems.UPLOADED_SONG_PLACEHOLDER).orElseThrow();
        // Tracks of 90.4 s and 0.3 s with attenuations 48 and 64.
        List<PlayJukeboxSongPayload.Track> tracks = List.of(track(90.4, 48), track(0.3, 64));

        // At 500 ticks the playlist has run 500 ticks and 1328 remain, 1828 in all.
        songPlayer.setSongWithoutPlaying(song, 500);
        assertEquals(500L, call("playlistElapsedTicks", level, pos, tracks));
        assertEquals(1328L, call("remainingPlaylistTicks", level, pos, tracks));
        // A count past the end is clamped to 1827, one short of that total, and the remaining time
        // is reported as 20 rather than zero or a negative number.
        songPlayer.setSongWithoutPlaying(song, 5000);
        assertEquals(1827L, call("playlistElapsedTicks", level, pos, tracks));
        assertEquals(20L, call("remainingPlaylistTicks", level, pos, tracks));
        // The block above holds no jukebox, which yields 0.
        assertEquals(0L, call("playlistElapsedTicks", level, pos.above(), tracks));

        // The expected 66 is 2 above the larger attenuation, 64; an empty track list gives 34.
        assertEquals(66.0, call("sendRadius", tracks));
        assertEquals(34.0, call("sendRadius", List.of()));
    }

    @Test
    void observedCentresThatAreNotFiniteOrTooFarAreRefused() {
        BlockPos pos = new BlockPos(-5, 64, -5);
        level.setBlockAndUpdate(pos, Blocks.JUKEBOX.defaultBlockState());
        SongMetadata song = new SongMetadata(UUID.randomUUID(), host.player.getUUID(), "Dev", "Far", gameDir.resolve("none.ogg"),
                1, 60, SongVisibility.PUBLIC, false, 1.0F);
        ((JukeboxBlockEntity) level.getBlockEntity(pos)).setTheItem(DiscSongData.createDisc(song));
        host.player.moveTo(0.5, 64, 0.5);
        // With the player at (0.5, 64, 0.5), edge is exactly 1152 blocks away along x and far is
        // 1153; near differs from the player only in height.
        Vec3 near = new Vec3(0.5, 70, 0.5);
        Vec3 edge = new Vec3(1152.5, 64, 0.5);
        Vec3 far = new Vec3(1153.5, 64, 0.5);
        Vec3 notFinite = new Vec3(Double.NaN, 64, 0.5);

        for (Vec3 center : List.of(near, edge, far, notFinite)) {
            PacketDistributor.sendToServer(new ObservedJukeboxCenterPayload(pos, center, ""));
        }
        // One tick lets the server handle all four payloads before the answers are read.
        host.tick();

        List<Vec3> answered = StandInConnection.sentTo(host.player).stream()
                .filter(PlayJukeboxSongPayload.class::isInstance)
                .map(payload -> ((PlayJukeboxSongPayload) payload).center())
                .toList();
        assertTrue(answered.contains(near) && answered.contains(edge), answered.toString());
        // NaN is caught by isNaN on x rather than by comparing whole vectors.
        assertTrue(answered.stream().noneMatch(center -> center.equals(far) || Double.isNaN(center.x)), answered.toString());
    }

    private static PlayJukeboxSongPayload.Track track(double seconds, int attenuation) {
        // Each track gets a random id; only seconds and attenuation vary between tracks.
        return new PlayJukeboxSongPayload.Track(UUID.randomUUID(), "t", 1.0F, attenuation, seconds, false, "RECORDS");
    }

    /** Runs one of JukeboxPlaybackEvents' private rules. */
    private static Object call(String name, Object... args) throws Exception {
        // Matches on name and parameter count only, takes the first match and invokes with a null
        // receiver, so the target must be static. Results come back boxed, so the tests' long and
        // double literals must match the return type exactly.
        for (Method method : JukeboxPlaybackEvents.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
