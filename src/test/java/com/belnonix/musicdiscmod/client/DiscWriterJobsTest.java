/*
 * Drives the Disc Writer end to end: the test player clicks the real DiscWriterScreen on the
 * launcher's client while the integrated server handles the packets. Assertions read the client
 * menu, the server block entity, world files and chat. One writer placed in start() and one
 * launcher serve every test, so chat, songs on disk and the writer's slot carry over between
 * tests. Helpers turn labels, slot indices and drawn text into screen coordinates, and each action
 * is followed by ticks so the server round trip can finish.
 */
package com.belnonix.musicdiscmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.TestAudio;
import com.belnonix.musicdiscmod.content.DiscSongData;
import com.belnonix.musicdiscmod.content.DiscWriterBlockEntity;
import com.belnonix.musicdiscmod.content.DiscWriterMenu;
import com.belnonix.musicdiscmod.content.ModBlocks;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.content.ModSounds;
import com.belnonix.musicdiscmod.network.BurnDiscPayload;
import com.belnonix.musicdiscmod.network.DeleteSongPayload;
import com.belnonix.musicdiscmod.network.RenameSongPayload;
import com.belnonix.musicdiscmod.network.SetDiscColorPayload;
import com.belnonix.musicdiscmod.network.UploadStartPayload;
import com.belnonix.musicdiscmod.network.UploadStatusPayload;
import com.belnonix.musicdiscmod.storage.SongCatalog;
import com.belnonix.musicdiscmod.storage.SongMetadata;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.StandInConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The Disc Writer as the player Dev uses it through the real screen on the stand-in client. */
class DiscWriterJobsTest {
    /**
     * The writer sits three blocks east of the player's spot at x 0.5, within the reach that
     * DiscWriterMenu.stillValid checks.
     */
    private static final BlockPos WRITER = new BlockPos(3, 64, 0);
    /**
     * Owner id for songs that belong to another player.
     */
    private static final UUID ALICE = UUID.randomUUID();
    @TempDir
    static Path gameDir;
    static StandInLauncher host;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        host = StandInLauncher.start(gameDir, true);
        mc = host.minecraft;
        host.player.moveTo(0.5, 64, 0.5);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DISC_WRITER.get()));
        // Places the writer with the item in hand. The hand is then emptied, so later uses of
        // WRITER open the menu instead of placing another block.
        host.player.useItemOn(InteractionHand.MAIN_HAND, WRITER);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @AfterEach
    void close() {
        // At most three Escape presses, which is enough for a box inside the screen plus the
        // screen itself. A screen that will not close cannot loop forever here.
        for (int i = 0; i < 3 && mc.screen != null; i++) {
            mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        }
        // Removes the operator level that some tests grant.
        host.player.setPermissionLevel(0);
        tick(2);
    }

    @Test
    void openShowsTheUploadTabAndTheServersDiscSlot() {
        assertTrue(host.server.overworld().getBlockState(WRITER).is(ModBlocks.DISC_WRITER.get()));
        DiscWriterScreen screen = open();
        DiscWriterMenu menu = (DiscWriterMenu) mc.player.containerMenu;
        assertEquals(WRITER, menu.pos());
        // 1 disc slot, 27 inventory slots and 9 hotbar slots.
        assertEquals(37, menu.slots.size());
        // The screen opens on the upload tab, where the burn tab's Refresh button is hidden.
        assertTrue(widget("Select song(s)").visible);
        assertFalse(widget("Refresh").visible);
        // A server-side change to the slot reaches the open client menu through sync, without
        // reopening the screen.
        setDisc(new ItemStack(ModItems.BLANK_CD.get()));
        assertTrue(menu.getSlot(0).getItem().is(ModItems.BLANK_CD.get()));
        assertEquals(screen, mc.screen);
    }

    @Test
    void discSlotHoldsOneDiscThroughShiftClickReachBreakingAndSaving() throws Exception {
        song(host.player.getUUID(), "Dev", "One Disc", false);
        // Inventory index 1 is the second hotbar slot, which the menu shows at index 28 + 1 = 29.
        host.player.getInventory().items.set(1, new ItemStack(ModItems.BLANK_CD.get(), 3));
        open();
        clickSlot(29, false);
        // Slot 0 takes only one of the three discs because its maximum stack size is 1. The second
        // click on 29 puts the other two back.
        clickSlot(0, false);
        assertEquals(1, slot0().getCount());
        clickSlot(29, false);
        assertEquals(2, host.player.getInventory().items.get(1).getCount());
        click("Burn");
        clickText("One Disc");
        click("Burn");
        tick(2);
        // The blank disc became one burned disc in place, and the two discs in the hotbar were not
        // touched.
        assertTrue(slot0().is(ModItems.BURNED_CD.get()) && slot0().getCount() == 1);
        assertEquals(2, host.player.getInventory().items.get(1).getCount());

        // A shift-click from slot 0 fills the menu from its last slot backwards, so the disc lands
        // in menu slot 36, which is inventory index 8.
        clickSlot(0, true);
        assertTrue(slot0().isEmpty());
        assertTrue(host.player.getInventory().items.get(8).is(ModItems.BURNED_CD.get()));
        // A shift-click from a hotbar slot moves the disc into the empty disc slot.
        clickSlot(36, true);
        assertTrue(slot0().is(ModItems.BURNED_CD.get()));

        // Round-trips the server block entity through its saved tag.
        CompoundTag saved = writer().saveWithoutMetadata(host.server.registryAccess());
        DiscWriterBlockEntity loaded = new DiscWriterBlockEntity(WRITER, writer().getBlockState());
        loaded.loadWithComponents(saved, host.server.registryAccess());
        assertTrue(ItemStack.matches(writer().getItem(0), loaded.getItem(0)));

        // 200 blocks away stillValid fails, so the server closes the menu and the client screen
        // closes with it.
        host.player.moveTo(200.5, 64, 0.5);
        tick(2);
        assertEquals(null, mc.screen);
        host.player.moveTo(0.5, 64, 0.5);
        open();
        // onRemove pops the slot's disc and the loot table drops the writer itself. Both land in
        // the box around WRITER.
        host.player.breakBlock(WRITER);
        tick(2);
        assertEquals(null, mc.screen);
        List<ItemStack> drops = host.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(0, 60, -4, 8, 70, 4))
                .stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(drop -> drop.is(ModItems.BURNED_CD.get())), drops.toString());
        assertTrue(drops.stream().anyMatch(drop -> drop.is(ModItems.DISC_WRITER.get())), drops.toString());
        // Puts the writer back for the tests that follow.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DISC_WRITER.get()));
        host.player.useItemOn(InteractionHand.MAIN_HAND, WRITER);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void uploadConvertsAWavIntoThePlayersLibraryAndCache() throws Exception {
        // A 2 s WAV, whose length is checked against the stored metadata below.
        Path wav = TestAudio.sine(gameDir.resolve("audio/My Song.wav"), 2, 44100);
        Path notes = Files.writeString(wav.resolveSibling("notes.txt"), "not a song");
        open();
        chooseFiles(notes);
        // A single unsupported file leaves nothing selected, so Upload stays inactive and the
        // first step is still shown.
        assertTrue(chatHas("Unsupported audio file. Choose ogg"));
        assertFalse(widget("Upload").isActive());
        assertTrue(frame().hasText("1. Select song(s)"));
        chooseFiles(wav, notes); // a multi-select: the unsupported name is left out
        assertTrue(frame().hasText("Selected: My Song.wav") && frame().hasText("2. Set volume and privacy"));
        assertFalse(chatHas("Could not open the file picker."));
        click("Private");
        // Fraction 0.75 of the volume slider becomes defaultVolume=1.5 in the metadata checked
        // below.
        clickSlider("%", 0.75);
        click("Upload");
        waitFor(() -> frame().hasText("Complete 100%"));

        // The owner folder holds one folder per song, named by the song id. Each holds the
        // converted .ogg and an <id>.properties file next to it.
        Path owner = gameDir.resolve("world/Music/dev-" + host.player.getUUID());
        Path ogg;
        try (Stream<Path> files = Files.walk(owner)) {
            ogg = files.filter(path -> path.endsWith("My Song.ogg")).findFirst().orElseThrow();
        }
        UUID id = UUID.fromString(ogg.getParent().getFileName().toString());
        String metadata = Files.readString(ogg.resolveSibling(id + ".properties"));
        assertTrue(metadata.contains("visibility=PRIVATE") && metadata.contains("title=My Song") && metadata.contains("defaultVolume=1.5"), metadata);
        // Pulls the lengthSeconds value out of the properties text and allows 0.1 s either side of
        // the 2 s source.
        double seconds = Double.parseDouble(metadata.replaceAll("(?s).*lengthSeconds=([0-9.]+).*", "$1"));
        assertEquals(2.0, seconds, 0.1);
        assertEquals("Complete", writer().uploadStatus().phase());
        // distinct keeps the first appearance of each phase, so the list checks the phases' order
        // while repeated updates within one phase collapse.
        List<String> phases = StandInConnection.sentTo(host.player).stream().filter(UploadStatusPayload.class::isInstance)
                .map(payload -> ((UploadStatusPayload) payload).phase()).distinct().toList();
        assertEquals(List.of("Uploading", "Preparing converter", "Converting", "Complete"), phases);
        assertTrue(host.server.overworld().recordedSounds.stream().anyMatch(played -> played.sound() == ModSounds.DISC_WRITER_READY.get()));
        // The client cache receives the song some ticks after completion, so this is waited for
        // too.
        waitFor(() -> ClientSongCache.find(id).isPresent());
        assertTrue(ClientSongList.songs().stream().anyMatch(song -> song.id().equals(id) && song.privateSong()));

        // Reopening replays the last status; a second upload over the quota fails with a chat message.
        open();
        // The writer kept the finished status for this player, so reopening shows it again.
        assertTrue(frame().hasText("Complete 100%"));
        Path filler = owner.resolve("filler.bin");
        try (RandomAccessFile file = new RandomAccessFile(filler.toFile(), "rw")) {
            // A filler of 1 GiB less 1000 bytes in the owner folder makes the next upload fail the
            // quota check.
            file.setLength(1024L * 1024L * 1024L - 1000L);
        }
        chooseFiles(wav);
        click("Upload");
        waitFor(() -> chatHas("Player music quota is full"));
        tick(2);
        assertTrue(frame().hasText("Failed - details"));
        Files.delete(filler);
        // Sent directly, bypassing the screen: the server also refuses the name by its extension.
        PacketDistributor.sendToServer(new UploadStartPayload(UUID.randomUUID(), WRITER, "notes.txt", false, false, 1.0F, 10, 1, 1));
        tick(2);
        assertTrue(chatHas("'notes.txt': Unsupported audio file"));
    }

    @Test
    void browseShowsVisibleSongsInFoldersThatCollapse() throws Exception {
        song(ALICE, "Alice", "Alpha", false);
        song(ALICE, "Alice", "Secret", true);
        song(host.player.getUUID(), "Dev", "Mine", true);
        SongMetadata shared = song(ALICE, "Alice", "Anthem", false);
        Path folder = gameDir.resolve("world/Music/Public/" + shared.id());
        // Moving a song's folder into world/Music/Public/<id> lists it under Public instead of
        // under its owner.
        Files.move(shared.file().getParent(), folder);
        open();
        click("Burn");
        List<String> rows = treeRows();
        // An open folder shows as "v name" and a collapsed one as "> name". The player's own
        // private songs get a [Private] suffix.
        assertTrue(rows.containsAll(List.of("v Alice", "Alpha", "v Dev", "Mine [Private]", "v Public", "Anthem")), rows.toString());
        // Another player's private song is not listed at all.
        assertFalse(rows.contains("Secret") || rows.contains("Secret [Private]"));
        clickText("v Alice");
        assertTrue(treeRows().contains("> Alice"));
        assertFalse(treeRows().contains("Alpha"));
        song(ALICE, "Alice", "Brand New", false);
        clickText("> Alice");
        // A song saved to disk after the list was fetched stays hidden when the folder is
        // re-expanded. Only Refresh and a tick bring it in.
        assertFalse(treeRows().contains("Brand New"));
        click("Refresh");
        tick(1);
        assertTrue(treeRows().contains("Brand New"));
    }

    @Test
    void renameAndDeleteOwnSongsButNotOthersUnlessAnOperator() throws Exception {
        SongMetadata mine = song(host.player.getUUID(), "Dev", "Old Name", false);
        SongMetadata theirs = song(ALICE, "Alice", "Not Yours", false);
        for (int i = 0; i < 8; i++) { // more than ten tree rows: "Old Name" is then shown last, under the rename box
            SongCatalog.saveUploadedSong(host.server, ALICE, "Alice", theirs.file(), "Filler " + i + ".ogg", false, false);
        }
        open();
        click("Burn");
        clickText("Old Name");
        click("Rename");
        click("Song name");
        mc.pressKey(GLFW.GLFW_KEY_END);
        for (int i = 0; i < 8; i++) {
            // END followed by eight backspaces erases all of "Old Name", which is eight characters
            // long.
            mc.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        }
        mc.typeText("  ");
        mc.pressKey(GLFW.GLFW_KEY_ENTER);
        assertTrue(widget("OK").visible, "a blank name is refused and the box stays");
        // Escape closes only the rename box, and the screen stays open.
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(widget("OK").visible);
        assertInstanceOf(DiscWriterScreen.class, mc.screen);
        click("Rename");
        click("Song name");
        mc.pressKey(GLFW.GLFW_KEY_END);
        mc.typeText(" Remix");
        mc.pressKey(GLFW.GLFW_KEY_E); // the inventory key types into the box and leaves the screen open
        mc.releaseKey(GLFW.GLFW_KEY_E);
        mc.typeText("ed");
        click("OK");
        tick(2);
        assertTrue(treeRows().contains("Old Name Remixed") && chatHas("Renamed uploaded song."));
        clickText("Old Name Remixed");
        // The first Delete only arms the button, so the file survives until the second click. That
        // click removes the song's whole folder.
        click("Delete");
        tick(1);
        assertTrue(Files.exists(mine.file()));
        click("Delete");
        tick(2);
        assertFalse(Files.exists(mine.file().getParent()));
        assertFalse(treeRows().contains("Old Name Remixed"));
        assertTrue(chatHas("Deleted uploaded song."));

        clickText("Not Yours");
        click("Rename");
        assertFalse(widget("OK").visible, "only the owner gets the rename box");
        // Sent directly, because the screen offers no rename box for another player's song. The
        // server refuses both requests with chat messages.
        PacketDistributor.sendToServer(new RenameSongPayload(theirs.id(), "Mine Now"));
        PacketDistributor.sendToServer(new DeleteSongPayload(theirs.id()));
        tick(2);
        assertTrue(chatHas("You cannot rename that song.") && chatHas("You cannot delete that song."));

        // Level 2 lets the player delete another player's song once Refresh has re-read the list.
        host.player.setPermissionLevel(2);
        click("Refresh");
        tick(1);
        clickText("Not Yours");
        click("Delete");
        click("Delete");
        tick(2);
        assertFalse(Files.exists(theirs.file()));
    }

    @Test
    void burnMakesADiscOrAddsToAStackAndRefusesWhatItMust() throws Exception {
        SongMetadata song = song(host.player.getUUID(), "Dev", "Burnable", false);
        SongMetadata secret = song(ALICE, "Alice", "Hidden", true);
        open();
        // insertDisc goes through real slot clicks, unlike setDisc, which writes the server slot
        // directly.
        insertDisc(new ItemStack(ModItems.BLANK_CD.get()));
        click("Burn");
        clickText("Burnable");
        // Volume fraction 0.25 ends up as 0.5, and radius fraction 0.5 ends up near 514 blocks, as
        // asserted below.
        clickSlider("%", 0.25);
        clickSlider("blocks", 0.5);
        click("Mono");
        click("Channel: Records");
        mc.moveMouse(0, 0);
        click("Burn");
        tick(2);
        ItemStack burned = slot0();
        assertTrue(burned.is(ModItems.BURNED_CD.get()));
        assertEquals("Burnable", burned.getHoverName().getString());
        DiscSongData.SongEntry entry = DiscSongData.songs(burned).get(0);
        assertEquals(song.id(), entry.songId());
        assertTrue(entry.monoSound());
        assertEquals(0.5F, entry.volume(), 0.02F);
        assertEquals(514, entry.attenuationDistance(), 6);
        assertEquals("MASTER", DiscSongData.soundSource(burned));

        // Burning into a Disc Stack appends an entry, and the stack's name shows the new count.
        insertDisc(new ItemStack(ModItems.DISC_STACK.get()));
        click("Burn");
        click("Burn");
        tick(2);
        assertEquals("Disc Stack (2)", slot0().getHoverName().getString());
        assertTrue(frame().hasText("2. Burnable"));

        // A library song picked over a tuned disc burns with the song's own volume and the 32-block radius.
        ItemStack tuned = new ItemStack(ModItems.BLANK_CD.get());
        DiscSongData.setVolume(tuned, 0.5F);
        DiscSongData.setAttenuationDistance(tuned, 100);
        insertDisc(tuned);
        clickText("Burnable");
        tick(2);
        click("Burn");
        tick(2);
        assertEquals(1.0F, DiscSongData.songs(slot0()).get(0).volume());
        assertEquals(32, DiscSongData.songs(slot0()).get(0).attenuationDistance());

        // A non-disc item is refused, stays in the slot, and a chat hint is shown.
        insertDisc(new ItemStack(Items.JUKEBOX));
        click("Burn");
        tick(2);
        assertTrue(slot0().is(Items.JUKEBOX));
        assertTrue(chatHas("Put a Blank CD, burned CD, or Disc Stack in the Disc Writer first."));
        // A burn request for another player's private song, sent directly, is refused by the
        // server.
        PacketDistributor.sendToServer(new BurnDiscPayload(WRITER, secret.id(), false, 1.0F, 32, "RECORDS"));
        tick(2);
        assertTrue(chatHas("You cannot burn that song."));
    }

    @Test
    void tuneChangesColoursVolumeRadiusChannelAndThePlaylist() throws Exception {
        open();
        setDisc(new ItemStack(ModItems.BLANK_CD.get()));
        click("Burn");
        // Outer and Center set colour layers 1 and 2 of a single disc. For a stack, R2 and C set
        // layers 2 and 4, as the asserts below show.
        clickSwatch("Outer", 3);
        clickSwatch("Center", 4);
        // At the slider ends, volume fraction 1.0 gives 2.0 and radius fraction 0.0 gives 4
        // blocks.
        clickSlider("%", 1.0);
        clickSlider("blocks", 0.0);
        click("Channel: Records");
        mc.moveMouse(0, 0);
        tick(2);
        ItemStack disc = slot0();
        assertEquals(0xFFE85D82, DiscSongData.color(disc, 1));
        assertEquals(0xFF7CFF6B, DiscSongData.color(disc, 2));
        assertEquals(2.0F, DiscSongData.volume(disc));
        assertEquals(4, DiscSongData.attenuationDistance(disc));
        assertEquals("MASTER", DiscSongData.soundSource(disc));
        // The channel button's label flips to the new channel.
        assertTrue(widget("Channel: Master").visible);

        ItemStack stack = new ItemStack(ModItems.DISC_STACK.get());
        for (String title : List.of("One", "Two", "Three")) {
            DiscSongData.appendToStack(stack, song(host.player.getUUID(), "Dev", title, false));
        }
        setDisc(stack);
        clickSwatch("R2", 1);
        clickSwatch("C", 5);
        clickText("2. Two");
        // Up moves the selected "Two" to the top. The volume and channel changes that follow apply
        // to that entry only.
        click("Up");
        clickSlider("%", 0.0);
        click("Channel: Records");
        mc.moveMouse(0, 0);
        tick(2);
        List<DiscSongData.SongEntry> songs = DiscSongData.songs(slot0());
        assertEquals(List.of("Two", "One", "Three"), songs.stream().map(DiscSongData.SongEntry::title).toList());
        assertEquals(0.0F, songs.get(0).volume());
        assertEquals("MASTER", songs.get(0).soundSource());
        assertEquals(1.0F, songs.get(1).volume());
        assertEquals(0xFFFFFFFF, DiscSongData.color(slot0(), 2));
        assertEquals(0xFFFFD34D, DiscSongData.color(slot0(), 4));
        // Down moves "Two" back to the middle and Remove drops it, leaving two songs and a stack
        // renamed to the new count.
        click("Down");
        click("Remove");
        tick(2);
        assertEquals(List.of("One", "Three"), DiscSongData.songs(slot0()).stream().map(DiscSongData.SongEntry::title).toList());
        assertEquals("Disc Stack (2)", slot0().getHoverName().getString());

        // This is the disc slot's centre: DiscWriterMenu's slot position 283, 76 plus half of a
        // 16-pixel slot.
        mc.moveMouse(WIDGET_LEFT + 283 + 8, WIDGET_TOP + 76 + 8);
        assertTrue(tooltip().contains("Hold Shift to show playlist"));
        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        List<String> lines = tooltip();
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertTrue(lines.contains("Playlist") && lines.contains("2. Three"), lines.toString());

        // Of eight songs seven rows show: a click below them selects nothing, so Remove keeps all eight.
        ItemStack eight = new ItemStack(ModItems.DISC_STACK.get());
        SongMetadata same = song(host.player.getUUID(), "Dev", "Again", false);
        for (int i = 0; i < 8; i++) {
            DiscSongData.appendToStack(eight, same);
        }
        setDisc(eight);
        open();
        click("Burn");
        // Rows start 91 pixels below the panel top and are 12 pixels apart. So 91 + 7 * 12 + 4 =
        // 179 lands 4 pixels into where an eighth row would be.
        mc.click(WIDGET_LEFT + 12 + 20, WIDGET_TOP + 66 + 25 + 7 * 12 + 4, 0);
        click("Remove");
        tick(2);
        assertEquals(8, DiscSongData.songs(slot0()).size());

        // Once the screen is closed, the player's disc messages no longer reach the writer.
        int center = DiscSongData.color(slot0(), 4);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        tick(1);
        // Sent after the menu has closed, so the writer's disc keeps its colour.
        PacketDistributor.sendToServer(new SetDiscColorPayload(WRITER, 3, 0xE85D82));
        tick(2);
        assertEquals(center, DiscSongData.color(writer().getItem(0), 4));
    }

    @Test
    void previewDownloadsThenPlaysAndStopsOnStopOrClose() throws Exception {
        SongMetadata song = song(host.player.getUUID(), "Dev", "Preview Me", false);
        SoundManager sounds = mc.getSoundManager();
        open();
        click("Burn");
        clickText("Preview Me");
        // Nothing is cached before Preview, so the first press downloads the audio before it
        // plays.
        assertTrue(ClientSongCache.find(song.id()).isEmpty());
        click("Preview");
        waitFor(() -> !sounds.getPlaying().isEmpty());
        assertTrue(ClientSongCache.find(song.id()).isPresent());
        SoundManager.Playing playing = sounds.getPlaying().get(0);
        assertInstanceOf(UploadedDiscSoundInstance.class, playing.instance);
        assertTrue(playing.streamed() && playing.bytesDecoded() > 0);
        assertEquals(host.player.getX(), playing.x(), 0.01);
        click("Stop");
        tick(1);
        assertTrue(sounds.getPlaying().isEmpty());
        // The song is now cached, so the second Preview starts playing without waiting for ticks.
        click("Preview");
        assertEquals(1, sounds.getPlaying().size());
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        tick(1);
        assertTrue(sounds.getPlaying().isEmpty());
        assertEquals(null, mc.screen);
    }

    // ---- the player's side

    private static final int WIDGET_LEFT = (Minecraft.GUI_WIDTH - 560) / 2;
    /**
     * The screen's 560 by 360 panel is centred in the GUI. Every x and y offset below is relative
     * to its top-left corner.
     */
    private static final int WIDGET_TOP = (Minecraft.GUI_HEIGHT - 360) / 2;

    private static DiscWriterScreen open() {
        // Presses Escape until no screen remains, so the use below opens a fresh DiscWriterScreen.
        while (mc.screen != null) {
            mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        }
        tick(1);
        // An empty hand on the block makes the server open the menu, and two ticks carry the
        // screen to the client.
        host.player.useItemOn(InteractionHand.MAIN_HAND, WRITER);
        tick(2);
        return assertInstanceOf(DiscWriterScreen.class, mc.screen);
    }

    /**
     * Clicks Select song(s); the native file dialog (TinyFileDialogs) runs the zenity stand-in in
     * src/test/resources/native-dialog (surefire puts it first on PATH), which answers with these files.
     */
    private static void chooseFiles(Path... files) throws Exception {
        // Writes one chosen path per line to the file named by STANDIN_DIALOG_ANSWER. Deleting it
        // afterwards, even on failure, stops a later dialog from reusing the answer.
        Path answer = Path.of(System.getenv("STANDIN_DIALOG_ANSWER"));
        Files.createDirectories(answer.getParent());
        Files.write(answer, Stream.of(files).map(Path::toString).toList());
        try {
            click("Select song(s)");
        } finally {
            Files.deleteIfExists(answer);
        }
    }

    /** Clicks the menu slot where the screen draws it (with Shift held: a quick move); the server handles the click. */
    private static void clickSlot(int index, boolean shift) {
        Slot slot = mc.player.containerMenu.getSlot(index);
        if (shift) {
            mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        }
        // Slots are 16 pixels square, so + 8 is the slot centre.
        mc.click(WIDGET_LEFT + slot.x + 8, WIDGET_TOP + slot.y + 8, 0);
        // Shift is released even when it was not pressed.
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Two ticks let the server handle the click and sync the slots back.
        tick(2);
    }

    private static AbstractWidget widget(String label) {
        // Every child is cast to AbstractWidget. When several widgets share a label, an active one
        // is preferred.
        return mc.screen.children().stream().map(AbstractWidget.class::cast)
                .filter(widget -> widget.getMessage().getString().equals(label))
                .sorted((a, b) -> Boolean.compare(b.isActive(), a.isActive()))
                .findFirst().orElseThrow(() -> new AssertionError("No widget " + label + " in " + mc.screen.children()));
    }

    private static void click(String label) {
        AbstractWidget widget = widget(label);
        assertTrue(widget.isActive(), label + " is not active");
        // Clicks the middle of the widget, then ticks once so any packet it sent gets handled.
        mc.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        tick(1);
    }

    private static void clickSlider(String suffix, double fraction) {
        AbstractSliderButton slider = mc.screen.children().stream().filter(AbstractSliderButton.class::isInstance)
                .map(AbstractSliderButton.class::cast).filter(s -> s.getMessage().getString().endsWith(suffix)).findFirst().orElseThrow();
        assertTrue(slider.isActive(), suffix + " slider is not active");
        // Clicks within a 4-pixel inset at each end of the track: on a 108-pixel slider, fraction
        // 0.5 lands at x + 4 + 50. No tick follows, so the caller ticks.
        mc.click(slider.getX() + 4 + fraction * (slider.getWidth() - 8), slider.getY() + 2, 0);
    }

    /**
     * The point where the wheel is turned and around which tree text is collected.
     */
    private static final int TREE_X = WIDGET_LEFT + 368 + 20;
    private static final int TREE_Y = WIDGET_TOP + 18 + 60;

    /** Every row of the song tree, read while turning the wheel over it from the top down. */
    private static List<String> treeRows() {
        List<String> rows = new java.util.ArrayList<>();
        // 30 turns up reach the top from any scroll position, then 30 turns down pass over every
        // row. Text is collected after each turn.
        for (int turn = -30; turn < 30; turn++) {
            mc.scroll(TREE_X, TREE_Y, turn < 0 ? 1 : -1);
            // Only text inside the tree area is kept, and each label only once, so two rows with
            // the same title count as one.
            frame().texts.stream().filter(t -> t.x() >= TREE_X - 14 && t.y() >= TREE_Y - 16 && t.y() < TREE_Y + 110)
                    .map(GuiGraphics.DrawnText::text).filter(t -> !rows.contains(t)).forEach(rows::add);
        }
        return rows;
    }

    /** Clicks a drawn text; a tree row not in view is first brought there with the wheel. */
    private static void clickText(String text) {
        for (int turn = -30; turn < 30; turn++) {
            GuiGraphics.DrawnText drawn = frame().texts.stream().filter(t -> t.text().equals(text)).findFirst().orElse(null);
            // The first 30 turns only scroll up, so the click lands on the first frame from the
            // top that draws the text. The match can be any text drawn on the screen, not only a
            // tree row.
            if (drawn != null && turn >= 0) {
                mc.click(drawn.x() + 2, drawn.y() + 2, 0);
                tick(1);
                return;
            }
            mc.scroll(TREE_X, TREE_Y, turn < 0 ? 1 : -1);
        }
        throw new AssertionError("Not drawn: " + text);
    }

    /** The picker draws its label above the row of swatches (8 px wide, every 10 px, 12 px below the label). */
    private static void clickSwatch(String label, int index) {
        GuiGraphics.DrawnText drawn = frame().texts.stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow();
        // Swatch i spans x + 10i to x + 10i + 8, so + 4 is its middle: index 3 clicks at x + 34.
        mc.click(drawn.x() + index * 10 + 4, drawn.y() + 20, 0);
    }

    private static GuiGraphics frame() {
        // Renders one frame, so the recorded draws reflect the state after the last tick.
        mc.renderFrame();
        return mc.lastFrame;
    }

    private static List<String> tooltip() {
        mc.renderFrame();
        // Lines of the first tooltip drawn this frame, or none if no tooltip was drawn.
        return mc.lastFrame.tooltips.isEmpty() ? List.of() : mc.lastFrame.tooltips.get(0).stream().map(Component::getString).toList();
    }

    private static boolean chatHas(String part) {
        // Searches every chat message the client has received so far, including messages from
        // earlier tests.
        return mc.chatMessages.stream().anyMatch(message -> message.getString().contains(part));
    }

    private static ItemStack slot0() {
        // The client menu's copy of slot 0, which is current only after the ticks that follow a
        // change.
        return mc.player.containerMenu.getSlot(0).getItem();
    }

    private static DiscWriterBlockEntity writer() {
        // The server's block entity, read directly rather than through the client.
        return (DiscWriterBlockEntity) host.server.overworld().getBlockEntity(WRITER);
    }

    /**
     * The player's slot clicks put this one disc into slot 0: taken from the last hotbar slot, put into
     * slot 0, and what slot 0 held put back into that hotbar slot.
     */
    private static void insertDisc(ItemStack disc) {
        host.player.getInventory().setItem(8, disc);
        // The last menu slot is hotbar column 8, which is inventory index 8.
        int hotbarSlot = mc.player.containerMenu.slots.size() - 1;
        clickSlot(hotbarSlot, false);
        clickSlot(0, false);
        clickSlot(hotbarSlot, false);
    }

    private static void setDisc(ItemStack stack) {
        // Writes the server slot directly; two ticks sync it to the open client menu.
        writer().setItem(0, stack);
        tick(2);
    }

    private static void tick(int count) {
        for (int i = 0; i < count; i++) {
            host.tick();
        }
    }

    /** Uploads and ffmpeg run off the main threads: tick until the condition holds, for at most 60 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 60 s, in nanoseconds.
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "timed out");
            host.tick();
            // A short sleep between ticks gives the worker threads time to progress.
            Thread.sleep(20);
        }
    }

    // ---- the library's side

    /** A song as an earlier upload left it. */
    private static SongMetadata song(UUID owner, String ownerName, String title, boolean privateSong) throws Exception {
        Path ogg = TestAudio.sine(gameDir.resolve("audio/" + title + ".ogg"), 2, 44100);
        // Saves the generated Ogg through the catalog as if it had been uploaded, and returns its
        // metadata with the song id and the stored file.
        return SongCatalog.saveUploadedSong(host.server, owner, ownerName, ogg, title + ".ogg", privateSong, false);
    }
}
