/*
 * Runs two server-side checks against a test host. The first half builds song-list payloads from
 * two metadata records and checks each entry's path, private flag and manage right for different
 * viewers. The second half places a disc writer, sends upload start, chunk and finish packets, and
 * reads the writer's upload status to see how received bytes count against the declared size.
 */
package com.belnonix.musicdiscmod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonix.musicdiscmod.content.DiscWriterBlockEntity;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.storage.MusicLibrary;
import com.belnonix.musicdiscmod.storage.SongMetadata;
import com.belnonix.musicdiscmod.storage.SongVisibility;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SongListAndUploadTest {
    /**
     * JUnit gives each test a fresh temporary folder, and the host is started in it.
     */
    @TempDir
    Path dir;

    @Test
    void songListGivesFoldersAndManageRightsPerViewerAndUploadsCountTheirBytes() {
        StandInLauncher host = StandInLauncher.start(dir, true);
        MusicLibrary library = MusicLibrary.forServer(host.server);
        UUID owner = UUID.randomUUID();
        UUID viewer = UUID.randomUUID();
        // This file lies under the library root, so its entry path is expected relative to that
        // root.
        SongMetadata inFolder = song(owner, library.root().resolve("alice-" + owner + "/id/Tune.ogg"), SongVisibility.PRIVATE);
        SongMetadata relative = song(owner, Path.of("loose.ogg"), SongVisibility.PUBLIC);
        List<SongMetadata> songs = List.of(inFolder, relative);

        List<SongListPayload.Entry> own = SongListPayload.of(host.server, songs, owner, false).songs();
        assertEquals("alice-" + owner + "/id/Tune.ogg", own.get(0).relativePath());
        // The second record's file is relative and not under the root, and its expected path
        // matches the record's owner name and title rather than loose.ogg.
        assertEquals("Alice/Tune.ogg", own.get(1).relativePath());
        assertEquals(List.of(true, false), List.of(own.get(0).privateSong(), own.get(1).privateSong()));
        // The owner may manage both songs and another viewer neither. The overload without a
        // viewer grants none, while a true last flag grants both to a non-owner.
        assertEquals(List.of(true, true), own.stream().map(SongListPayload.Entry::canManage).toList());
        assertEquals(List.of(false, false), SongListPayload.of(host.server, songs, viewer, false).songs().stream().map(SongListPayload.Entry::canManage).toList());
        assertEquals(List.of(false, false), SongListPayload.of(host.server, songs).songs().stream().map(SongListPayload.Entry::canManage).toList());
        assertEquals(List.of(true, true), SongListPayload.of(host.server, songs, viewer, true).songs().stream().map(SongListPayload.Entry::canManage).toList());

        BlockPos pos = new BlockPos(1, 64, 1);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DISC_WRITER.get()));
        // Using the disc writer item on pos is expected to place its block there, so the block
        // entity cast below is present.
        host.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        DiscWriterBlockEntity writer = (DiscWriterBlockEntity) host.server.overworld().getBlockEntity(pos);
        UUID upload = UUID.randomUUID();
        PacketDistributor.sendToServer(new UploadStartPayload(upload, pos, "song.ogg", false, false, 1.0F, 10, 1, 1));
        PacketDistributor.sendToServer(new UploadChunkPayload(upload, new byte[3]));
        host.tick();
        // 3 bytes received of the 10 declared give 3 * 100 / 10 = 30.
        assertEquals(30, writer.uploadStatus().percent());
        // A chunk for an unknown upload id. Its 5 bytes must not count, since 3 + 7 alone reach
        // 100 below.
        PacketDistributor.sendToServer(new UploadChunkPayload(UUID.randomUUID(), new byte[5]));
        PacketDistributor.sendToServer(new UploadChunkPayload(upload, new byte[7]));
        host.tick();
        assertEquals(100, writer.uploadStatus().percent());
        // All declared bytes are in but no finish has been sent, so the phase stays Uploading at
        // 100%.
        assertEquals("Uploading", writer.uploadStatus().phase());
        // One byte past the declared size: 3 + 7 + 1 = 11 > 10. After the finish, the writer
        // reports failure and resets percent to 0.
        PacketDistributor.sendToServer(new UploadChunkPayload(upload, new byte[1]));
        PacketDistributor.sendToServer(new UploadFinishPayload(upload));
        host.tick();
        assertEquals("Failed: Upload sent more bytes than declared.", writer.uploadStatus().phase());
        assertEquals(0, writer.uploadStatus().percent());
    }

    /**
     * Every record shares owner name Alice and title Tune, so the entries differ only in file path
     * and visibility.
     */
    private static SongMetadata song(UUID owner, Path file, SongVisibility visibility) {
        return new SongMetadata(UUID.randomUUID(), owner, "Alice", "Tune", file, 10, 5, visibility, false, 1.0F);
    }
}
