package com.belnonix.musicdiscmod.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.TestAudio;
import com.mojang.authlib.GameProfile;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageRulesTest {
    @TempDir
    static Path dir;
    static MinecraftServer server;
    static Path ogg;

    @BeforeAll
    static void start() throws Exception {
        server = StandInLauncher.start(dir, false).server;
        ogg = TestAudio.sine(dir.resolve("tone.ogg"), 1.5, 44100);
    }

    private static ServerPlayer player(String name) {
        return new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name));
    }

    private static SongMetadata save(ServerPlayer owner, String fileName, boolean privateSong) {
        return SongCatalog.saveUploadedSong(server, owner.getUUID(), owner.getGameProfile().getName(), ogg, fileName, privateSong, false, 5.0F, percent -> { });
    }

    @Test
    void catalogShowsPublicAndOwnSongsAndCleansNewTitles() throws Exception {
        ServerPlayer alice = player("Alice");
        ServerPlayer bob = player("Bob");
        SongMetadata open = save(alice, "Zed Tune.ogg", false);
        SongMetadata hidden = save(alice, "alpha.ogg", true);

        assertArrayEquals(Files.readAllBytes(ogg), Files.readAllBytes(open.file()), "an .ogg is stored as it is");
        assertEquals(2.0F, open.defaultVolume());
        assertEquals(1.5, open.lengthSeconds(), 0.05);
        assertEquals(List.of("alpha", "Zed Tune"), SongCatalog.listVisibleSongs(server, alice).stream().map(SongMetadata::title).toList());
        assertEquals(List.of("Zed Tune"), SongCatalog.listVisibleSongs(server, bob).stream().map(SongMetadata::title).toList());
        Files.writeString(open.file().resolveSibling("cut.properties"), ""); // a record cut short is skipped
        assertEquals(List.of("Zed Tune"), SongCatalog.listVisibleSongs(server, bob).stream().map(SongMetadata::title).toList());
        Path moved = Files.move(open.file().getParent(), dir.resolve("world/Music/Public/moved")); // as a moved world
        assertEquals(moved.resolve("Zed Tune.ogg"), SongCatalog.findPlayableSong(server, open.id()).file());
        assertNull(SongCatalog.findBurnableSong(server, bob, hidden.id()));
        assertEquals(hidden.id(), SongCatalog.findBurnableSong(server, alice, hidden.id()).id());
        assertEquals(hidden.id(), SongCatalog.findPlayableSong(server, hidden.id()).id());

        assertFalse(SongCatalog.renameSong(server, alice, open.id(), " \u0007\t "));
        assertFalse(SongCatalog.renameSong(server, alice, UUID.randomUUID(), "Nothing"));
        assertTrue(SongCatalog.renameSong(server, alice, open.id(), "  New\u0000 Name" + "x".repeat(100)));
        String title = SongCatalog.findVisibleSong(server, bob, open.id()).title();
        assertEquals("New Name" + "x".repeat(70), title);
    }

    @Test
    void namesAndAudioTypesAreCleanedAndChecked() {
        assertEquals("dev_name_", SafeNames.folderName("Dev Name!"));
        assertEquals("cafe_", SafeNames.folderName("Caf\u00e9"));
        assertEquals("player", SafeNames.folderName(""));
        assertEquals("Cafe_ Song.mp3", SafeNames.songFileName(" Caf\u00e9 Song.mp3 "));
        assertEquals("song.ogg", SafeNames.songFileName("   "));
        assertEquals("___.wav", SafeNames.songFileName("<|>.wav"));

        assertTrue(SupportedAudio.isSupported("Song.MP3"));
        for (String name : List.of("song", "song.", "song.mp3.exe")) {
            assertFalse(SupportedAudio.isSupported(name), name);
        }
        assertTrue(SupportedAudio.alreadyMinecraftReady("x.OGG"));
        assertFalse(SupportedAudio.alreadyMinecraftReady("x.oga"));
    }

    @Test
    void quotaCountsEveryFileInThePlayersFolder() throws Exception {
        MusicLibrary library = MusicLibrary.forServer(server);
        assertEquals(dir.resolve("world/Music"), library.root());
        UUID id = UUID.randomUUID();
        Path folder = library.playerFolder(id, "Quota Player");
        assertEquals("quota_player-" + id, folder.getFileName().toString());
        assertEquals(0, library.usedBytes(folder));
        assertTrue(library.hasRoomFor(folder, MusicLibrary.DEFAULT_PLAYER_QUOTA_BYTES));
        Files.createDirectories(folder.resolve("song"));
        try (RandomAccessFile file = new RandomAccessFile(folder.resolve("song/big.ogg").toFile(), "rw")) {
            file.setLength(MusicLibrary.DEFAULT_PLAYER_QUOTA_BYTES - 100);
        }
        Files.write(folder.resolve("song/meta.properties"), new byte[40]);
        assertEquals(MusicLibrary.DEFAULT_PLAYER_QUOTA_BYTES - 60, library.usedBytes(folder));
        assertTrue(library.hasRoomFor(folder, 60));
        assertFalse(library.hasRoomFor(folder, 61));
    }

    @Test
    void oggDurationIsReadFromTheLastGranuleOrNotAtAll() throws Exception {
        assertEquals(1.5, OggVorbisDuration.readSeconds(ogg).orElseThrow(), 0.01);
        byte[] bytes = Files.readAllBytes(ogg);
        Path truncated = Files.write(dir.resolve("cut.ogg"), Arrays.copyOf(bytes, bytes.length - 200));
        assertTrue(OggVorbisDuration.readSeconds(truncated).isEmpty());
        Path text = Files.writeString(dir.resolve("fake.ogg"), "not an ogg file at all, only text");
        assertTrue(OggVorbisDuration.readSeconds(text).isEmpty());
        assertTrue(OggVorbisDuration.readSeconds(dir.resolve("missing.ogg")).isEmpty());
    }
}
