/*
 * Checks that a burned CD in a jukebox inside a Sable sub-level plays its uploaded song at the
 * sub-level's projected position, and that the sound follows the sub-level when it moves. The one
 * test uploads a generated sine tone through SongCatalog and places a jukebox holding a disc for
 * it. It ticks once before any sub-level exists and once after one is added. Each phase is checked
 * through the debug log, the packets sent each way, and the sounds the client is playing.
 */
package com.belnonix.musicdiscmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.TestAudio;
import com.belnonix.musicdiscmod.content.DiscSongData;
import com.belnonix.musicdiscmod.network.ObservedJukeboxCenterPayload;
import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;
import com.belnonix.musicdiscmod.storage.SongCatalog;
import com.belnonix.musicdiscmod.storage.SongMetadata;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.StandInConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubLevelJukeboxJobTest {
    @TempDir
    Path gameDir;

    @Test
    void burnedCdInASubLevelJukeboxPlaysAtTheProjectedCentreAndFollowsThePose() throws Exception {
        StandInLauncher host = StandInLauncher.start(gameDir, true);
        SongMetadata song = SongCatalog.saveUploadedSong(host.server, host.player, TestAudio.sine(gameDir.resolve("tone.wav"), 30, 44100), "tone.wav", false);
        ServerLevel level = host.server.overworld();
        // The jukebox sits far out in x, at the block the sub-level later projects; the later
        // assertions expect its sound at the small projected coordinates, never here.
        BlockPos plotPos = new BlockPos(1_000_008, 64, 8);
        level.setBlockAndUpdate(plotPos, Blocks.JUKEBOX.defaultBlockState());
        ((JukeboxBlockEntity) level.getBlockEntity(plotPos)).setTheItem(DiscSongData.createDisc(song));
        SoundManager sounds = host.minecraft.getSoundManager();

        // No sub-level in this level yet: the scan logs its skip and reports nothing.
        tick(host, 10);
        // The client's scan writes its reason for skipping into this debug log under the game
        // directory, which the first phase reads back.
        String log = Files.readString(gameDir.resolve("logs/vaocorpmusicdiscs-debug.log"));
        assertTrue(log.contains("Sable uploaded jukebox scan skipped: Sable container class or client container was not available"), log);
        // With no sub-level, the client must not have sent any observed-centre report to the
        // server.
        assertTrue(StandInConnection.sentToServer().stream().noneMatch(ObservedJukeboxCenterPayload.class::isInstance));
        assertTrue(sounds.getPlaying().isEmpty());

        // The pose puts the plot's centre block (the jukebox) with its corner at (10, 2, 5), near the player.
        SubLevel subLevel = SubLevelContainer.addSubLevel(host.minecraft.level, plotPos, new Vec3(10, 2, 5));
        // These ticks give the client scan time to report the jukebox and the server time to
        // answer with a play packet.
        tick(host, 60);
        // The corner (10, 2, 5) plus half a block on each axis gives the middle of the jukebox
        // block.
        Vec3 centre = new Vec3(10.5, 2.5, 5.5);
        // The client reports the centre it observed, keyed by the plot position where the jukebox
        // really stands.
        assertTrue(StandInConnection.sentToServer().stream().anyMatch(p -> p instanceof ObservedJukeboxCenterPayload o
                && o.pos().equals(plotPos) && o.center().equals(centre)));
        // The server's reply to the player is flagged as a sub-level song, carries the same
        // centre, and names the uploaded song as its first track.
        assertTrue(StandInConnection.sentTo(host.player).stream().anyMatch(p -> p instanceof PlayJukeboxSongPayload play
                && play.sableSublevel() && play.center().equals(centre) && play.tracks().get(0).songId().equals(song.id())));
        List<SoundManager.Playing> playing = uploaded(sounds);
        assertFalse(playing.isEmpty());
        // Every uploaded-disc sound must sit exactly at the projected centre; sounds from other
        // sources are filtered out by uploaded().
        playing.forEach(p -> assertEquals(centre, new Vec3(p.x(), p.y(), p.z())));

        // Moving the pose to (-6, 1, 12) should move the sound to (-5.5, 1.5, 12.5), the same
        // half-block offset as before.
        subLevel.moveTo(new Vec3(-6, 1, 12));
        tick(host, 20);
        Vec3 moved = new Vec3(-5.5, 1.5, 12.5);
        playing = uploaded(sounds);
        assertFalse(playing.isEmpty());
        playing.forEach(p -> assertEquals(moved, new Vec3(p.x(), p.y(), p.z())));
    }

    /**
     * Keeps only the sounds played for uploaded discs, so vanilla sounds playing at the same time
     * cannot affect the position checks.
     */
    private static List<SoundManager.Playing> uploaded(SoundManager sounds) {
        return sounds.getPlaying().stream().filter(p -> p.instance instanceof UploadedDiscSoundInstance).toList();
    }

    private static void tick(StandInLauncher host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.tick();
        }
    }
}
