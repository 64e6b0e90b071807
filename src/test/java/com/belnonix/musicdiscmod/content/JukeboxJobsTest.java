/*
 * Runs whole-game scenarios for jukeboxes that play uploaded songs. Each test places a vanilla
 * jukebox and has the host player right-click it through use. It then advances ticks and checks
 * both the client's sound manager and the payloads recorded for each player. One launcher, level
 * and game directory are shared by every test in the class, so each test builds its jukebox at its
 * own position and ends by removing that block and moving the player back to (0.5, 64, 0.5). Songs
 * come from librarySong, and waiting is done by awaitTrue polling probes such as currentSound,
 * payloads and stopsAt.
 */
package com.belnonix.musicdiscmod.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.TestAudio;
import com.belnonix.musicdiscmod.client.UploadedDiscSoundInstance;
import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;
import com.belnonix.musicdiscmod.network.SongAudioChunkPayload;
import com.belnonix.musicdiscmod.network.SongAudioFinishPayload;
import com.belnonix.musicdiscmod.network.SongAudioStartPayload;
import com.belnonix.musicdiscmod.network.StopJukeboxSongPayload;
import com.belnonix.musicdiscmod.storage.SongCatalog;
import com.belnonix.musicdiscmod.storage.SongMetadata;
import com.belnonix.musicdiscmod.storage.SongVisibility;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.StandInConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JukeboxJobsTest {
    /**
     * One temporary directory for the whole class; the launcher uses it as its game directory, and
     * the tests look for the client's song cache under vaocorpmusicdiscs/cache inside it.
     */
    @TempDir
    static Path gameDir;
    static StandInLauncher host;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        // Started once before any test; every test and helper reaches the server, the client and
        // the host player through this object.
        host = StandInLauncher.start(gameDir, true);
        level = host.server.overworld();
    }

    @Test
    void uploadedDiscPlaysToPlayersInRangeWithFalloffAndMidSongJoin() throws Exception {
        // Six seconds at 22050 Hz; the rate is asserted on the decoded stream below, which ties
        // the playing sound to this file.
        SongMetadata song = librarySong("Tone", 6, 22050);
        // Placed at x = 300, far outside the default 32-block radius of a jukebox at (0, 64, 0),
        // so it must receive no play payload until it walks in.
        ServerPlayer second = secondPlayer("Second", 300);
        BlockPos pos = jukebox(0, 0);
        Vec3 center = Vec3.atCenterOf(pos);

        use(DiscSongData.createDisc(song), pos);
        UploadedDiscSoundInstance sound = awaitSound();
        // The sound manager's record of the instance exposes the decoded format, the byte count
        // and the current volume that the asserts below read.
        SoundManager.Playing playing = host.minecraft.getSoundManager().findPlaying(sound);
        assertEquals(22050.0F, playing.format().getSampleRate());
        assertTrue(playing.bytesDecoded() > 0);
        // The client must have written the song into its cache as <id>.ogg before playing it.
        assertTrue(Files.isRegularFile(gameDir.resolve("vaocorpmusicdiscs/cache/" + song.id() + ".ogg")));
        assertTrue(payloads(second, PlayJukeboxSongPayload.class).isEmpty(), "out of every radius: nothing sent");

        // Falloff for the default radius 32: full to 24, half at 27.2, silent (stopped) at 32.
        host.player.moveTo(center.x + 20, center.y, center.z);
        tick(1);
        assertEquals(1.0F, playing.volume(), 1e-4);
        host.player.moveTo(center.x + 27.2, center.y, center.z);
        tick(1);
        assertEquals(0.5F, playing.volume(), 1e-4);
        host.player.moveTo(center.x + 32, center.y, center.z);
        tick(1);
        assertFalse(host.minecraft.getSoundManager().isActive(sound));

        // Lets the song run 20 more ticks, so the second player joins mid-song and the elapsed
        // count must exceed 20.
        tick(20);
        second.moveTo(center.x + 5, center.y, center.z);
        // Moving within 5 blocks is enough; the second player never interacts with the jukebox.
        awaitTrue(() -> !payloads(second, PlayJukeboxSongPayload.class).isEmpty());
        long elapsed = ((JukeboxBlockEntity) level.getBlockEntity(pos)).getSongPlayer().getTicksSinceSongStarted();
        PlayJukeboxSongPayload play = payloads(second, PlayJukeboxSongPayload.class).get(0);
        assertTrue(elapsed > 20, "elapsed " + elapsed);
        // The late joiner's payload carries exactly the tick count the block entity reports, not
        // zero.
        assertEquals(elapsed, play.elapsedTicks());
        assertEquals(song.id(), play.tracks().get(0).songId());
        // Removed because the shared server would otherwise keep this player in later tests.
        host.server.removePlayer(second);
        level.removeBlock(pos, false);
        host.player.moveTo(0.5, 64, 0.5);
    }

    @Test
    void discStackAdvancesToItsSecondSongAndStopsAtThePlaylistEnd() throws Exception {
        // The two songs differ in sample rate, which is how the asserts tell which one is playing.
        SongMetadata first = librarySong("First", 2, 22050);
        SongMetadata second = librarySong("Second", 2, 44100);
        ItemStack stack = new ItemStack(ModItems.DISC_STACK.get());
        DiscSongData.appendToStack(stack, first);
        DiscSongData.appendToStack(stack, second);
        BlockPos pos = jukebox(40, 0);
        host.player.moveTo(Vec3.atCenterOf(pos).add(2, 0, 0));

        use(stack, pos);
        assertEquals(22050.0F, playingFormatRate(awaitSound()));
        // playingFormatRate gives 0 when nothing plays, so this poll does not fail in the gap
        // between the two songs.
        awaitTrue(() -> playingFormatRate(currentSound()) == 44100.0F);
        // Counts the stop payloads already sent for this position, so the wait below needs one new
        // stop after the second song ends.
        long stops = stopsAt(pos);
        awaitTrue(() -> stopsAt(pos) > stops);
        tick(1);
        assertEquals(null, currentSound());
        tick(60);
        assertEquals(null, currentSound(), "an ended playlist stays stopped over the next scans");

        // An empty hand ejects the stack into the inventory, where the next line finds it.
        use(ItemStack.EMPTY, pos);
        ItemStack ejected = host.player.getInventory().items.stream().filter(s -> s.is(ModItems.DISC_STACK.get())).findFirst().orElseThrow();
        // Reinserting a copy starts again from the first song, shown by the 22050 Hz rate.
        use(ejected.copy(), pos);
        assertEquals(22050.0F, playingFormatRate(awaitSound()));
        level.removeBlock(pos, false);
        host.player.moveTo(0.5, 64, 0.5);
    }

    @Test
    void ejectingBreakingAndUnloadingStopTheSound() throws Exception {
        SongMetadata song = librarySong("Stops", 6, 22050);
        BlockPos pos = jukebox(-40, 0);
        host.player.moveTo(Vec3.atCenterOf(pos).add(2, 0, 0));

        use(DiscSongData.createDisc(song), pos);
        awaitSound();
        // With an empty hand the block state must lose HAS_RECORD at once, and the sound must be
        // gone within three ticks.
        use(ItemStack.EMPTY, pos);
        assertFalse(level.getBlockState(pos).getValue(JukeboxBlock.HAS_RECORD));
        tick(3);
        assertEquals(null, currentSound());
        // A disc made by createDisc comes back out as a BURNED_CD item.
        ItemStack ejected = host.player.getInventory().items.stream().filter(s -> s.is(ModItems.BURNED_CD.get())).findFirst().orElseThrow();

        use(ejected.copy(), pos);
        awaitSound();
        // Breaking the block must stop the sound after a single tick.
        host.player.breakBlock(pos);
        tick(1);
        assertEquals(null, currentSound());

        // Rebuilds the jukebox at the same position for the unload case.
        jukebox(-40, 0);
        use(DiscSongData.createDisc(song), pos);
        awaitSound();
        long stops = stopsAt(pos);
        // The stop payload must be sent during unloadLevel itself, before any further tick.
        host.server.unloadLevel(level);
        assertTrue(stopsAt(pos) > stops);
        tick(1);
        assertEquals(null, currentSound());
        level.removeBlock(pos, false);
        host.player.moveTo(0.5, 64, 0.5);
    }

    @Test
    void downloadWithWrongByteCountIsDiscardedAndNotPlayed() throws Exception {
        // A song the server does not have: the client's audio request gets no answer, so the test sends the download.
        SongMetadata stored = librarySong("Download", 3, 22050);
        // Reuses the stored file and its length under a random id, so the bytes sent below are a
        // real Ogg the catalog has no entry for.
        SongMetadata song = new SongMetadata(UUID.randomUUID(), host.player.getUUID(), "Dev", "Elsewhere", stored.file(),
                stored.sizeBytes(), stored.lengthSeconds(), SongVisibility.PUBLIC, false, 1.0F);
        byte[] bytes = Files.readAllBytes(stored.file());
        BlockPos pos = jukebox(0, 40);
        host.player.moveTo(Vec3.atCenterOf(pos).add(2, 0, 0));
        use(DiscSongData.createDisc(song), pos);
        tick(3);

        // Announces ten bytes more than are sent; after finish, neither the finished cache file
        // nor the .part file may remain.
        sendDownload(song.id(), bytes.length + 10, bytes);
        Path cache = gameDir.resolve("vaocorpmusicdiscs/cache");
        assertFalse(Files.exists(cache.resolve(song.id() + ".ogg")));
        assertFalse(Files.exists(cache.resolve(song.id() + ".ogg.part")));
        tick(5);
        assertEquals(null, currentSound());

        // The same bytes with the right announced length reach the cache and then play without
        // reinserting the disc.
        sendDownload(song.id(), bytes.length, bytes);
        assertTrue(Files.isRegularFile(cache.resolve(song.id() + ".ogg")));
        awaitSound();
        level.removeBlock(pos, false);
        tick(1);
        host.player.moveTo(0.5, 64, 0.5);
    }

    @Test
    void muteCommandStopsUploadedSongsAndKeepsNewOnesFromStarting() throws Exception {
        SongMetadata song = librarySong("Mute", 6, 22050);
        BlockPos pos = jukebox(-40, 40);
        host.player.moveTo(Vec3.atCenterOf(pos).add(2, 0, 0));
        use(DiscSongData.createDisc(song), pos);
        UploadedDiscSoundInstance sound = awaitSound();

        // Muting takes effect at once: the playing sound is stopped before any tick.
        StandInClient.runCommand("/vaocorp mutediscs true");
        assertFalse(host.minecraft.getSoundManager().isActive(sound));
        assertEquals("VaoCorp custom discs muted.", lastChat());
        use(ItemStack.EMPTY, pos);
        tick(3);
        // Reinserting while muted must not start a sound, checked after 25 ticks.
        use(DiscSongData.createDisc(song), pos);
        tick(25);
        assertEquals(null, currentSound());

        // An argument that is not a boolean is rejected by the command parser, and the last chat
        // line stays the mute message.
        assertThrows(CommandSyntaxException.class, () -> StandInClient.runCommand("/vaocorp mutediscs maybe"));
        assertEquals("VaoCorp custom discs muted.", lastChat());
        StandInClient.runCommand("/vaocorp mutediscs false");
        assertEquals("VaoCorp custom discs unmuted.", lastChat());
        // Unmuting starts the disc still in the jukebox without another right-click.
        awaitSound();
        level.removeBlock(pos, false);
        tick(1);
        host.player.moveTo(0.5, 64, 0.5);
    }

    @Test
    void theThreeSongDiscsPlayAsVanillaDiscsAndComeOutAgain() {
        BlockPos pos = jukebox(80, 80);
        host.player.moveTo(Vec3.atCenterOf(pos).add(2, 0, 0));
        // Baseline count, because earlier tests may already have sent play payloads to the host
        // player.
        int playPackets = payloads(host.player, PlayJukeboxSongPayload.class).size();
        for (var disc : List.of(ModItems.MUSIC_DISC_SWAMP_FEVER, ModItems.MUSIC_DISC_HOWLS_MOVING_CRAFTSLE, ModItems.MUSIC_DISC_LUX_1232321)) {
            use(new ItemStack(disc.get()), pos);
            assertTrue(level.getBlockState(pos).getValue(JukeboxBlock.HAS_RECORD));
            // Expected event id: the item path without its music_disc_ prefix, under music_disc.
            // in the mod's namespace.
            String event = "vaocorpmusicdiscs:music_disc." + disc.getId().getPath().substring("music_disc_".length());
            JukeboxBlockEntity jukebox = (JukeboxBlockEntity) level.getBlockEntity(pos);
            assertEquals(event, String.valueOf(BuiltInRegistries.SOUND_EVENT.getKey(jukebox.getSongPlayer().getSong().soundEvent())));
            // The level's last recorded sound must be that same event.
            assertEquals(event, String.valueOf(BuiltInRegistries.SOUND_EVENT.getKey(level.recordedSounds.get(level.recordedSounds.size() - 1).sound())));
            use(ItemStack.EMPTY, pos);
            assertFalse(level.getBlockState(pos).getValue(JukeboxBlock.HAS_RECORD));
            assertEquals(1, host.player.getInventory().countItem(disc.get()));
        }
        // These discs take the vanilla path, so the count of play payloads must not change.
        assertEquals(playPackets, payloads(host.player, PlayJukeboxSongPayload.class).size());
        level.removeBlock(pos, false);
        host.player.moveTo(0.5, 64, 0.5);
    }

    // ---- helpers

    /** Stores a song as an upload of an Ogg would. */
    private static SongMetadata librarySong(String title, int seconds, int rate) throws Exception {
        // Writes a sine-wave Ogg of the given length and rate under the game directory's audio
        // folder, then saves it through SongCatalog; the returned id is the one discs, payloads
        // and the cache file name use.
        Path ogg = TestAudio.sine(host.gameDir.resolve("audio/" + title + ".ogg"), seconds, rate);
        return SongCatalog.saveUploadedSong(host.server, host.player.getUUID(), "Dev", ogg, title + ".ogg", false, false);
    }

    private static BlockPos jukebox(int x, int z) {
        BlockPos pos = new BlockPos(x, 64, z);
        // Overwrites whatever block is at height 64 with a default jukebox.
        level.setBlockAndUpdate(pos, Blocks.JUKEBOX.defaultBlockState());
        return pos;
    }

    private static ServerPlayer secondPlayer(String name, double x) {
        // A random profile id keeps each added player distinct from the host player.
        ServerPlayer player = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), name));
        player.moveTo(x, 64, 0);
        host.server.addPlayer(player);
        return player;
    }

    /** The player right-clicks the jukebox with the stack (or an empty hand) in the main hand, then the game ticks twice. */
    private static void use(ItemStack stack, BlockPos pos) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        tick(2);
    }

    /**
     * Sends the three download payloads straight to the host player: start announces the length,
     * one chunk carries a copy of all the bytes, and finish closes the transfer. One tick then
     * lets the client handle them.
     */
    private static void sendDownload(UUID id, long announced, byte[] bytes) {
        PacketDistributor.sendToPlayer(host.player, new SongAudioStartPayload(id, "Elsewhere", announced));
        PacketDistributor.sendToPlayer(host.player, new SongAudioChunkPayload(id, Arrays.copyOf(bytes, bytes.length)));
        PacketDistributor.sendToPlayer(host.player, new SongAudioFinishPayload(id));
        tick(1);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.tick();
        }
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, each round one game tick and a 10 ms sleep, then asserts once
        // more, so a condition still false fails the test instead of hanging.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.tick();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static UploadedDiscSoundInstance awaitSound() throws InterruptedException {
        // currentSound is read again after the wait, so the result is whatever plays at that
        // moment.
        awaitTrue(() -> currentSound() != null);
        return currentSound();
    }

    private static UploadedDiscSoundInstance currentSound() {
        // First playing UploadedDiscSoundInstance, or null when none plays; vanilla sounds are
        // skipped.
        return host.minecraft.getSoundManager().getPlaying().stream()
                .filter(playing -> playing.instance instanceof UploadedDiscSoundInstance)
                .map(playing -> (UploadedDiscSoundInstance) playing.instance)
                .findFirst().orElse(null);
    }

    private static float playingFormatRate(UploadedDiscSoundInstance sound) {
        // A null sound gives 0, so pollers can compare rates without a null check.
        return sound == null ? 0.0F : host.minecraft.getSoundManager().findPlaying(sound).format().getSampleRate();
    }

    private static <T extends CustomPacketPayload> List<T> payloads(ServerPlayer player, Class<T> type) {
        // Narrows everything the connection recorded as sent to this player down to one payload
        // type.
        return StandInConnection.sentTo(player).stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static long stopsAt(BlockPos pos) {
        // Counts stop payloads sent to the host player for exactly this block position.
        return payloads(host.player, StopJukeboxSongPayload.class).stream().filter(stop -> stop.pos().equals(pos)).count();
    }

    private static String lastChat() {
        List<Component> chat = host.minecraft.chatMessages;
        // Text of the newest chat message; an empty chat list makes get(-1) throw.
        return chat.get(chat.size() - 1).getString();
    }
}
