/*
 * Client screen for a disc writer block, with two modes. Upload lets the player pick local audio
 * files and streams them to the server in chunks on a background thread. Burn shows the server's
 * song library as a collapsible folder tree, burns the chosen song onto the disc in slot 0, edits
 * disc stack playlists, colours, volume, attenuation and channel, and plays a local preview. Every
 * change is sent as a payload, and each tick the sliders and channel label are read back from the
 * slot 0 item. Two static fields let network handlers reach whichever screen is open and replay
 * the last upload status when the screen is reopened.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.content.DiscSongData;
import com.belnonix.musicdiscmod.content.DiscWriterMenu;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.network.BurnDiscPayload;
import com.belnonix.musicdiscmod.network.DeleteSongPayload;
import com.belnonix.musicdiscmod.network.EditDiscStackPayload;
import com.belnonix.musicdiscmod.network.RenameSongPayload;
import com.belnonix.musicdiscmod.network.RequestSongAudioPayload;
import com.belnonix.musicdiscmod.network.RequestSongListPayload;
import com.belnonix.musicdiscmod.network.RequestUploadStatusPayload;
import com.belnonix.musicdiscmod.network.SetDiscAttenuationPayload;
import com.belnonix.musicdiscmod.network.SetDiscColorPayload;
import com.belnonix.musicdiscmod.network.SetDiscSoundSourcePayload;
import com.belnonix.musicdiscmod.network.SetDiscVolumePayload;
import com.belnonix.musicdiscmod.network.SongListPayload;
import com.belnonix.musicdiscmod.network.UploadChunkPayload;
import com.belnonix.musicdiscmod.network.UploadFinishPayload;
import com.belnonix.musicdiscmod.network.UploadStartPayload;
import com.belnonix.musicdiscmod.network.UploadStatusPayload;
import com.belnonix.musicdiscmod.storage.SupportedAudio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class DiscWriterScreen extends AbstractContainerScreen<DiscWriterMenu> {
    /**
     * Layout offsets in pixels from leftPos/topPos: the disc stack panel is on the left, the
     * controls column starts at CONTROL_X and the library tree panel at PANEL_X. Drawing and
     * hit-testing both use these values, so changing one moves both together.
     */
    private static final int STACK_PANEL_X = 12;
    private static final int STACK_PANEL_Y = 66;
    private static final int STACK_PANEL_W = 180;
    private static final int STACK_PANEL_H = 158;
    private static final int CONTROL_X = 204;
    private static final int PANEL_X = 368;
    private static final int PANEL_Y = 18;
    private static final int PANEL_W = 180;
    private static final int PANEL_H = 224;
    private static final int TREE_ROW_H = 12;
    /**
     * Plain RGB values with no alpha. They are OR'd with 0xFF000000 only when drawn;
     * SetDiscColorPayload receives the raw value.
     */
    private static final int[] PALETTE = {0x202124, 0xFFFFFF, 0x22D7E8, 0xE85D82, 0x7CFF6B, 0xFFD34D};
    /**
     * The array order is the cycle order for the channel button: each click moves one step forward
     * and wraps from NEUTRAL back to RECORDS.
     */
    private static final String[] SOUND_SOURCES = {"RECORDS", "MASTER", "MUSIC", "BLOCKS", "PLAYERS", "AMBIENT", "VOICE", "WEATHER", "HOSTILE", "NEUTRAL"};
    /**
     * The screen that is open now, or null. The static network handlers forward packets through
     * it; removed() clears it only if it still points at this instance.
     */
    private static DiscWriterScreen activeScreen;
    /**
     * The most recent upload status, kept after the screen closes so that init() can show a
     * batch's progress again when the screen is reopened.
     */
    private static UploadStatusPayload lastUploadStatus;

    /**
     * Files picked in the native dialog. Each one has already passed SupportedAudio.isSupported,
     * and a new selection replaces the whole list.
     */
    private final List<Path> selectedFiles = new ArrayList<>();
    /**
     * Library entry picked in the tree. Burn, preview, rename and delete act on it, and the tree
     * highlights it by equals().
     */
    private SongListPayload.Entry selectedSong;
    private String status = "No file selected";
    /**
     * uploadPhase and uploadPercent feed renderUploadProgress. Server status packets overwrite
     * them, and so does a new file selection.
     */
    private String uploadPhase = "Select one or more songs";
    private int uploadPercent;
    /**
     * Kept on the slider's 0.0–2.0 scale, where 1.0 is shown as 100%. It is read again for each
     * file's start packet in a batch.
     */
    private float uploadVolume = 1.0F;
    private Mode mode = Mode.UPLOAD;
    private boolean privateUpload;
    private boolean monoDisc;
    private String selectedSoundSource = "RECORDS";
    /**
     * Volatile because the upload thread clears it while the client thread reads it to enable or
     * disable the upload controls.
     */
    private volatile boolean uploading;
    /**
     * First visible tree row. The mouse wheel only bounds it below; renderTreePanel clamps it
     * above on the next frame.
     */
    private int treeScroll;
    /**
     * Index into the disc stack playlist in slot 0; -1 means nothing is selected. The volume,
     * attenuation and channel controls send this index, or -1 for a single disc.
     */
    private int selectedStackIndex = -1;
    private int stackScroll;

    /**
     * Song whose audio was requested for preview but is not cached yet. handleAudioCached starts
     * playback only when the arriving id matches this one.
     */
    private UUID pendingPreviewSongId;

    /**
     * Sound that is playing or was last started. togglePreview checks isStopped() so that a
     * finished preview counts as not playing.
     */
    private UploadedDiscSoundInstance previewSound;

    private EditBox renameBox;
    private Button renameConfirmButton;
    private Button renameCancelButton;

    private VolumeSlider volumeSlider;
    private AttenuationSlider attenuationSlider;
    private Button uploadTabButton;
    private Button burnTabButton;
    private Button selectButton;
    private Button uploadButton;
    private Checkbox privateCheckbox;
    private Checkbox monoCheckbox;
    private Button refreshButton;
    private Button burnButton;
    private Button renameButton;
    private Button deleteButton;
    private Button channelButton;
    private Button previewButton;
    private Button stackUpButton;
    private Button stackDownButton;
    private Button stackRemoveButton;
    /**
     * Arms the two-click delete. The first Delete stores the id and the second sends the payload;
     * selecting a song in the tree or opening rename disarms it.
     */
    private UUID pendingDeleteSongId;
    /**
     * Holds folder keys in the form "Music" or "Music/<folder label>". A key in the set hides that
     * folder's children in visibleRows.
     */
    private final Set<String> collapsedFolders = new HashSet<>();

    /**
     * The image size is set before init() runs so that the base class centres the 560x360 panel
     * when it computes leftPos and topPos.
     */
    public DiscWriterScreen(DiscWriterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 560;
        this.imageHeight = 360;
        this.inventoryLabelX = 204;
        this.inventoryLabelY = 220;
    }

    @Override
    protected void init() {
        // The base init computes leftPos and topPos, so every widget below must be built after it.
        super.init();
        this.uploadTabButton = addRenderableWidget(Button.builder(Component.literal("Upload"), button -> setMode(Mode.UPLOAD))
                .bounds(leftPos + 12, topPos + 20, 82, 20).build());
        this.burnTabButton = addRenderableWidget(Button.builder(Component.literal("Burn"), button -> setMode(Mode.BURN))
                .bounds(leftPos + 98, topPos + 20, 82, 20).build());

        this.selectButton = addRenderableWidget(Button.builder(Component.translatable("screen.vaocorpmusicdiscs.select_song"), button -> selectSongFile())
                .bounds(leftPos + CONTROL_X, topPos + 20, 82, 20).build());
        this.uploadButton = addRenderableWidget(Button.builder(Component.translatable("screen.vaocorpmusicdiscs.upload"), button -> startBackgroundUpload())
                .bounds(leftPos + CONTROL_X + 90, topPos + 20, 70, 20).build());

        this.privateCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("screen.vaocorpmusicdiscs.private"), font)
                .pos(leftPos + CONTROL_X, topPos + 48)
                .selected(false)
                .onValueChange((checkbox, selected) -> privateUpload = selected)
                .build());

        this.monoCheckbox = addRenderableWidget(Checkbox.builder(Component.literal("Mono"), font)
                .pos(leftPos + CONTROL_X + 76, topPos + 48)
                .selected(false)
                .onValueChange((checkbox, selected) -> monoDisc = selected)
                .build());

        this.refreshButton = addRenderableWidget(Button.builder(Component.translatable("screen.vaocorpmusicdiscs.refresh"), button -> PacketDistributor.sendToServer(new RequestSongListPayload()))
                .bounds(leftPos + PANEL_X + 96, topPos + PANEL_Y + 3, 70, 18).build());

        this.burnButton = addRenderableWidget(Button.builder(Component.translatable("screen.vaocorpmusicdiscs.burn"), button -> burnSelectedSong())
                .bounds(leftPos + CONTROL_X - 1, topPos + 200, 164, 18).build());

        this.renameButton = addRenderableWidget(Button.builder(Component.literal("Rename"), button -> renameSelectedSong())
                .bounds(leftPos + PANEL_X + 10, topPos + PANEL_Y + PANEL_H - 24, 70, 18).build());

        this.deleteButton = addRenderableWidget(Button.builder(Component.literal("Delete"), button -> deleteSelectedSong())
                .bounds(leftPos + PANEL_X + 88, topPos + PANEL_Y + PANEL_H - 24, 64, 18).build());

        // In Upload mode the slider only sets the volume for later uploads. In Burn mode with a
        // disc inserted, each drag sends the volume at once, with the selected stack index or -1
        // for a single disc.
        this.volumeSlider = new VolumeSlider(leftPos + CONTROL_X, topPos + 118, 152, 18, 1.0F, volume -> {
            if (mode == Mode.UPLOAD) {
                uploadVolume = (float) volume;
            } else if (hasColorableDiscInserted()) {
                int songIndex = isDiscStackInserted() ? selectedStackIndex : -1;
                PacketDistributor.sendToServer(new SetDiscVolumePayload(menu.pos(), songIndex, (float) volume));
            }
        });
        addRenderableWidget(this.volumeSlider);

        // Attenuation is only sent, never stored locally. The slider itself is the source for
        // burns and previews.
        this.attenuationSlider = new AttenuationSlider(leftPos + CONTROL_X, topPos + 154, 152, 18, DiscSongData.DEFAULT_ATTENUATION_DISTANCE, distance -> {
            if (hasColorableDiscInserted()) {
                int songIndex = isDiscStackInserted() ? selectedStackIndex : -1;
                PacketDistributor.sendToServer(new SetDiscAttenuationPayload(menu.pos(), songIndex, distance));
            }
        });
        addRenderableWidget(this.attenuationSlider);

        this.channelButton = addRenderableWidget(Button.builder(Component.literal("Channel: Records"), button -> cycleSoundSource())
                .bounds(leftPos + CONTROL_X, topPos + 180, 94, 18).build());

        this.previewButton = addRenderableWidget(Button.builder(Component.literal("Preview"), button -> togglePreview())
                .bounds(leftPos + CONTROL_X + 98, topPos + 180, 62, 18).build());

        // The rename editor starts hidden. renameSelectedSong shows it, and cancelRename or a
        // switch to Upload hides it again.
        this.renameBox = new EditBox(font, leftPos + PANEL_X + 10, topPos + PANEL_Y + PANEL_H - 70, 104, 16, Component.literal("Song name"));
        this.renameBox.setMaxLength(80);
        this.renameBox.setVisible(false);
        addRenderableWidget(this.renameBox);
        this.renameConfirmButton = Button.builder(Component.literal("OK"), button -> confirmRename())
                .bounds(leftPos + PANEL_X + 118, topPos + PANEL_Y + PANEL_H - 70, 28, 16).build();
        this.renameConfirmButton.visible = false;
        addRenderableWidget(this.renameConfirmButton);
        this.renameCancelButton = Button.builder(Component.literal("X"), button -> cancelRename())
                .bounds(leftPos + PANEL_X + 148, topPos + PANEL_Y + PANEL_H - 70, 18, 16).build();
        this.renameCancelButton.visible = false;
        addRenderableWidget(this.renameCancelButton);

        // The playlist buttons sit just below the stack panel. They step the selected track by -1
        // or +1, or remove it.
        this.stackUpButton = addRenderableWidget(Button.builder(Component.literal("Up"), button -> moveStackTrack(-1))
                .bounds(leftPos + STACK_PANEL_X, topPos + STACK_PANEL_Y + STACK_PANEL_H + 8, 42, 18).build());
        this.stackDownButton = addRenderableWidget(Button.builder(Component.literal("Down"), button -> moveStackTrack(1))
                .bounds(leftPos + STACK_PANEL_X + 46, topPos + STACK_PANEL_Y + STACK_PANEL_H + 8, 48, 18).build());
        this.stackRemoveButton = addRenderableWidget(Button.builder(Component.literal("Remove"), button -> removeStackTrack())
                .bounds(leftPos + STACK_PANEL_X + 98, topPos + STACK_PANEL_Y + STACK_PANEL_H + 8, 62, 18).build());

        // Fetches the library and the current upload state for this block as soon as the screen
        // opens.
        PacketDistributor.sendToServer(new RequestSongListPayload());
        PacketDistributor.sendToServer(new RequestUploadStatusPayload(menu.pos()));
        // Registered before the cached status is replayed, so a status packet that arrives later
        // also reaches this screen.
        activeScreen = this;
        if (lastUploadStatus != null) {
            applyUploadStatus(lastUploadStatus);
        }
        // Runs last because it reads every widget field; if it ran earlier those fields would
        // still be null.
        updateModeWidgets();
    }

    @Override
    public void removed() {
        // Stops the preview and clears the pending preview id, so a download that finishes after
        // the screen closes starts nothing.
        stopPreview();
        // A newer screen may already have registered itself, so the static is cleared only if it
        // still points here.
        if (activeScreen == this) {
            activeScreen = null;
        }
        super.removed();
    }

    /**
     * Called with each upload status packet. The status is cached even when no screen is open.
     */
    public static void handleUploadStatus(UploadStatusPayload payload) {
        lastUploadStatus = payload;
        if (activeScreen != null) {
            activeScreen.applyUploadStatus(payload);
        }
    }

    /**
     * Called once a song's audio is in the client cache; it finishes a preview that was waiting
     * for that download.
     */
    public static void handleAudioCached(UUID songId) {
        if (activeScreen != null) {
            activeScreen.tryStartPendingPreview(songId);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after the base render so the hovered slot's tooltip appears above the panels.
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Run on every tick because the slot item, selections and upload state can change without
        // any click on this screen.
        updateModeWidgets();
        if (volumeSlider != null) {
            // In Upload mode the slider appears only once files are picked; in Burn mode only when
            // slot 0 holds a blank, stack or burned disc.
            boolean visible = (mode == Mode.UPLOAD && !selectedFiles.isEmpty())
                    || (mode == Mode.BURN && hasColorableDiscInserted());
            volumeSlider.visible = visible;
            volumeSlider.active = visible;
            // While the pointer is over the slider the value is not overwritten, so dragging is
            // not fought by the sync. The silent setters change the value without calling
            // applyValue, so no packet is sent.
            if (visible && !volumeSlider.isHovered()) {
                if (mode == Mode.UPLOAD) {
                    volumeSlider.setVolumeSilently(uploadVolume);
                } else if (isDiscStackInserted()) {
                    if (selectedStackSong() != null) {
                        volumeSlider.setVolumeSilently(selectedStackSong().volume());
                    }
                } else if (selectedSong == null) {
                    // Slot 0 is the disc slot: a single disc shows its own stored volume until a
                    // library song is picked for burning.
                    volumeSlider.setVolumeSilently(DiscSongData.volume(menu.getSlot(0).getItem()));
                }
            }
        }
        if (attenuationSlider != null) {
            // Attenuation appears only in Burn mode with a disc inserted; otherwise it is hidden
            // and disabled.
            boolean visible = mode == Mode.BURN && hasColorableDiscInserted();
            attenuationSlider.visible = visible;
            attenuationSlider.active = visible;
            if (visible && !attenuationSlider.isHovered()) {
                if (isDiscStackInserted() && selectedStackSong() != null) {
                    attenuationSlider.setDistanceSilently(selectedStackSong().attenuationDistance());
                } else if (selectedSong == null) {
                    attenuationSlider.setDistanceSilently(DiscSongData.attenuationDistance(menu.getSlot(0).getItem()));
                }
            }
        }
        // Refreshes the channel label from the slot item after the sliders are synced.
        updateChannelButton();
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // A full backdrop is drawn, then a lighter block behind the controls column; the Burn-only
        // slot frame is drawn over it.
        guiGraphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFF2B2F34);
        guiGraphics.fill(x + CONTROL_X - 8, y + 4, x + CONTROL_X + 160, y + 180, 0xFF3B4148);

        if (mode == Mode.BURN) {
            guiGraphics.fill(x + CONTROL_X + 78, y + 75, x + CONTROL_X + 97, y + 94, 0xFF111318);
            guiGraphics.fill(x + CONTROL_X + 79, y + 76, x + CONTROL_X + 96, y + 93, 0xFF5E6670);
            renderDiscStackPanel(guiGraphics);
            renderColorPicker(guiGraphics, mouseX, mouseY);
            renderTreePanel(guiGraphics, mouseX, mouseY);
        } else {
            renderUploadProgress(guiGraphics);
        }

        // Backgrounds of 18-pixel cells, one 9x3 grid and one 9x1 row, drawn in both modes.
        drawSlotGrid(guiGraphics, x + CONTROL_X - 1, y + 229, 9, 3);
        drawSlotGrid(guiGraphics, x + CONTROL_X - 1, y + 287, 9, 1);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Label coordinates here are relative to the panel origin, which is why CONTROL_X and
        // PANEL_X are used without leftPos/topPos.
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0xE8EDF2, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xE8EDF2, false);
        if (mode == Mode.UPLOAD) {
            String selected = selectedFiles.isEmpty() ? "1. Select song(s)" : "2. Set volume and privacy";
            guiGraphics.drawString(font, selected, CONTROL_X, 76, 0xD4D9DF, false);
            if (!selectedFiles.isEmpty()) {
                guiGraphics.drawString(font, "Initial Volume", CONTROL_X, 108, 0xE8EDF2, false);
            }
        } else {
            String selected = selectedSong == null ? "Select a song to burn" : "Burn: " + selectedSong.title();
            guiGraphics.drawString(font, trim(selected, 24), CONTROL_X, 62, 0xD4D9DF, false);
        }
        // These captions match the sliders and channel button, which are only visible in Burn mode
        // with a disc inserted.
        if (mode == Mode.BURN && hasColorableDiscInserted()) {
            guiGraphics.drawString(font, isDiscStackInserted() ? "Selected Song Volume" : "Playback Volume", CONTROL_X, 108, 0xE8EDF2, false);
            guiGraphics.drawString(font, "Attenuation Radius", CONTROL_X, 144, 0xE8EDF2, false);
            guiGraphics.drawString(font, "Preview Channel", CONTROL_X, 172, 0xE8EDF2, false);
        }
        if (mode == Mode.BURN) {
            guiGraphics.drawString(font, "Music", PANEL_X + 10, PANEL_Y + 8, 0xE8EDF2, false);
        }
        if (renameBox != null && renameBox.visible) {
            guiGraphics.drawString(font, "Rename", PANEL_X + 10, PANEL_Y + PANEL_H - 82, 0xE8EDF2, false);
        }
    }

    private void renderDiscStackPanel(GuiGraphics guiGraphics) {
        int x = leftPos + STACK_PANEL_X;
        int y = topPos + STACK_PANEL_Y;
        guiGraphics.fill(x, y, x + STACK_PANEL_W, y + STACK_PANEL_H, 0xFF202329);
        guiGraphics.fill(x + 6, y + 22, x + STACK_PANEL_W - 6, y + STACK_PANEL_H - 8, 0xFF14171C);
        guiGraphics.drawString(font, "Disc Stack", x + 4, y + 4, 0xFFE8EDF2, false);
        // Three cases are handled: no stack inserted, an empty stack, or up to seven playlist rows
        // of 12 pixels each, numbered from 1.
        List<DiscSongData.SongEntry> songs = stackSongs();
        if (!isDiscStackInserted()) {
            guiGraphics.drawString(font, "Insert Disc Stack for playlist", x + 10, y + 28, 0xFFB8C0C8, false);
            return;
        }
        if (songs.isEmpty()) {
            guiGraphics.drawString(font, "Burn songs to build playlist", x + 10, y + 28, 0xFFB8C0C8, false);
            return;
        }
        int visible = 7;
        // Clamps the scroll so the last page stays full. For example, 10 songs with 7 visible
        // allow a stackScroll of 0 to 3.
        stackScroll = Math.max(0, Math.min(stackScroll, Math.max(0, songs.size() - visible)));
        int end = Math.min(songs.size(), stackScroll + visible);
        for (int index = stackScroll; index < end; index++) {
            int rowY = y + 25 + (index - stackScroll) * 12;
            if (index == selectedStackIndex) {
                guiGraphics.fill(x + 8, rowY - 1, x + STACK_PANEL_W - 8, rowY + 10, 0xFF46515E);
            }
            guiGraphics.drawString(font, trim((index + 1) + ". " + songs.get(index).title(), 26), x + 10, rowY, 0xFFD4D9DF, false);
        }
    }

    private void renderColorPicker(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (mode != Mode.BURN || !hasColorableDiscInserted()) {
            return;
        }
        // The picker is drawn above the main panel (topPos - 48). Groups are 80 pixels apart, and
        // each has six 10-pixel swatch columns.
        int x = leftPos + CONTROL_X - 4;
        int y = topPos - 48;
        guiGraphics.fill(x, y, x + 332, y + 42, 0xEE202329);
        // A stack has four colour targets and a single disc has two. clickedColorPicker maps these
        // group indices to the payload target.
        String[] labels = isDiscStackInserted()
                ? new String[]{"R1", "R2", "R3", "C"}
                : new String[]{"Outer", "Center"};
        for (int target = 0; target < labels.length; target++) {
            int groupX = x + 6 + target * 80;
            guiGraphics.drawString(font, labels[target], groupX, y + 4, 0xFFE8EDF2, false);
            for (int index = 0; index < PALETTE.length; index++) {
                int swatchX = groupX + index * 10;
                int swatchY = y + 16;
                guiGraphics.fill(swatchX, swatchY, swatchX + 8, swatchY + 22, 0xFF101318);
                guiGraphics.fill(swatchX + 1, swatchY + 1, swatchX + 7, swatchY + 21, 0xFF000000 | PALETTE[index]);
            }
        }
    }

    private void renderTreePanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = leftPos + PANEL_X;
        int y = topPos + PANEL_Y;
        guiGraphics.fill(x, y, x + PANEL_W, y + PANEL_H, 0xFF202329);
        guiGraphics.fill(x + 6, y + 44, x + PANEL_W - 6, y + PANEL_H - 52, 0xFF14171C);
        // Rows are rebuilt from the client song list each frame, so renames, deletes and collapses
        // show up without extra state.
        List<TreeRow> rows = visibleRows();
        int maxRows = 10;
        // Ten rows fit in the inner box. For example, 14 rows give a treeScroll range of 0 to 4.
        treeScroll = Math.max(0, Math.min(treeScroll, Math.max(0, rows.size() - maxRows)));
        int start = treeScroll;
        int end = Math.min(rows.size(), start + maxRows);
        for (int i = start; i < end; i++) {
            TreeRow row = rows.get(i);
            int rowY = y + 47 + (i - start) * TREE_ROW_H;
            // Folder rows have a null song, so only the selected song's row is highlighted.
            if (row.song() != null && row.song().equals(selectedSong)) {
                guiGraphics.fill(x + 8, rowY - 1, x + PANEL_W - 8, rowY + TREE_ROW_H - 1, 0xFF46515E);
            }
            guiGraphics.drawString(font, row.label(), x + 10 + row.depth() * 10, rowY, row.color(), false);
        }
    }

    private void renderUploadProgress(GuiGraphics guiGraphics) {
        int x = leftPos + CONTROL_X;
        int y = topPos + 144;
        int width = 152;
        guiGraphics.drawString(font, trim(uploadPhase, 25), x, y, 0xFFE8EDF2, false);
        guiGraphics.fill(x, y + 13, x + width, y + 31, 0xFF15181C);
        // The inner bar is 148 pixels wide. At 50% the filled part is round(148 * 50 / 100) = 74
        // pixels; out-of-range percents are clamped to 0 or 100.
        int filled = Math.round((width - 4) * Math.clamp(uploadPercent, 0, 100) / 100.0F);
        guiGraphics.fill(x + 2, y + 15, x + 2 + filled, y + 29, 0xFF35B85A);
        guiGraphics.drawCenteredString(font, uploadPercent + "%", x + width / 2, y + 18, 0xFFFFFFFF);
    }

    private void applyUploadStatus(UploadStatusPayload payload) {
        // Failure details go to chat, so the bar shows only a short fixed line for any phase
        // starting with "Failed".
        this.uploadPhase = payload.phase().startsWith("Failed") ? "Failed - details sent in chat" : payload.displayText();
        this.uploadPercent = Math.clamp(payload.percent(), 0, 100);
        // Any phase other than Complete, Failed or Interrupted counts as in progress. This also
        // blocks a new upload started from another screen instance.
        this.uploading = !payload.phase().startsWith("Complete")
                && !payload.phase().startsWith("Failed")
                && !payload.phase().startsWith("Interrupted");
    }

    private void setMode(Mode mode) {
        this.mode = mode;
        // Switching tabs drops an open rename, so the box is not left over the tree in either
        // mode.
        cancelRename();
        updateModeWidgets();
    }

    private void updateModeWidgets() {
        boolean uploadMode = mode == Mode.UPLOAD;
        uploadTabButton.active = !uploadMode;
        burnTabButton.active = uploadMode;
        selectButton.visible = uploadMode;
        uploadButton.visible = uploadMode;
        // Uploading is enabled only with files picked and no batch running. The Upload tab button
        // is disabled in Upload mode, so it can't be clicked again.
        uploadButton.active = !selectedFiles.isEmpty() && !uploading;
        // The privacy checkbox is hidden while a batch runs, because the running batch has already
        // taken its private flag.
        privateCheckbox.visible = uploadMode && !selectedFiles.isEmpty() && !uploading;
        monoCheckbox.visible = !uploadMode;
        refreshButton.visible = !uploadMode;
        burnButton.visible = !uploadMode;
        renameButton.visible = !uploadMode;
        deleteButton.visible = !uploadMode;
        // The channel button needs a disc in slot 0; it is hidden and disabled otherwise.
        channelButton.visible = !uploadMode && hasColorableDiscInserted();
        channelButton.active = channelButton.visible;
        previewButton.visible = !uploadMode;
        // Preview is clickable only with a library song selected, even while a preview is playing.
        previewButton.active = selectedSong != null;
        stackUpButton.visible = !uploadMode;
        stackDownButton.visible = !uploadMode;
        stackRemoveButton.visible = !uploadMode;
        // Only Upload mode forces the rename controls hidden; in Burn mode their visibility is
        // left to rename, confirm and cancel.
        if (renameBox != null && uploadMode) {
            renameBox.setVisible(false);
            renameConfirmButton.visible = false;
            renameCancelButton.visible = false;
        }
    }

    private void selectSongFile() {
        try {
            // A null or blank result counts as a cancelled dialog and leaves the current selection
            // unchanged.
            String selected = openNativeFileDialog();
            if (selected == null || selected.isBlank()) {
                return;
            }
            List<Path> paths = parseSelectedPaths(selected);
            // Unsupported files are dropped silently. If none remain, the old selection is kept
            // and a chat message is shown instead.
            List<Path> supported = paths.stream()
                    .filter(path -> SupportedAudio.isSupported(path.getFileName().toString()))
                    .toList();
            if (supported.isEmpty()) {
                showClientMessage("screen.vaocorpmusicdiscs.unsupported_file");
                return;
            }
            // The new selection replaces the old one, and the progress bar is reset to 0% with the
            // selection text.
            selectedFiles.clear();
            selectedFiles.addAll(supported);
            status = supported.size() == 1
                    ? "Selected: " + supported.get(0).getFileName()
                    : "Selected " + supported.size() + " songs";
            uploadPhase = status;
            uploadPercent = 0;
        } catch (RuntimeException exception) {
            showClientMessage("screen.vaocorpmusicdiscs.file_picker_failed");
        }
    }

    private static String openNativeFileDialog() {
        // The filter pattern strings are allocated on the LWJGL stack and freed when this block
        // exits, so they only live through the dialog call.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(SupportedAudio.INPUT_EXTENSIONS.size());
            for (String extension : SupportedAudio.INPUT_EXTENSIONS) {
                filters.put(stack.UTF8("*." + extension));
            }
            // Flip sets the limit to the number of patterns written, so the dialog reads exactly
            // one per supported extension.
            filters.flip();
            // The last argument enables multi-selection, which is why the result may hold several
            // '|'-separated paths.
            return TinyFileDialogs.tinyfd_openFileDialog(Component.translatable("screen.vaocorpmusicdiscs.choose_file").getString(), null, filters, "Audio files", true);
        }
    }

    private void startBackgroundUpload() {
        if (selectedFiles.isEmpty()) {
            status = "Select song(s) first.";
            return;
        }
        // A second click while a batch runs does nothing; the flag is set before the thread starts
        // so it can't be started twice.
        if (uploading) {
            return;
        }
        uploading = true;
        // The file list and the private flag are copied now, so changing the selection or checkbox
        // mid-batch does not affect the running upload.
        List<Path> files = List.copyOf(selectedFiles);
        boolean privateSong = privateUpload;
        setStatus("Uploading in background...");
        // Daemon thread, so a batch in progress does not keep the client process alive on exit.
        Thread uploadThread = new Thread(() -> uploadFiles(files, privateSong), "VaoCorpMusicDiscs Upload");
        uploadThread.setDaemon(true);
        uploadThread.start();
    }

    private void uploadFiles(List<Path> files, boolean privateSong) {
        try {
            for (int index = 0; index < files.size(); index++) {
                // Files are sent one after another with 1-based batch positions. A file that is
                // skipped or fails does not stop the rest of the batch.
                uploadFile(files.get(index), privateSong, index + 1, files.size());
            }
        } finally {
            // In finally so that the upload button comes back even if a file throws an unchecked
            // exception.
            uploading = false;
        }
    }

    private void uploadFile(Path file, boolean privateSong, int batchIndex, int batchTotal) {
        // A new id for each file ties its start, chunk and finish packets together on the server.
        UUID uploadId = UUID.randomUUID();
        try {
            long totalBytes = Files.size(file);
            // Oversized files are rejected before any packet is sent; the loop in uploadFiles then
            // goes on to the next file.
            if (totalBytes > UploadStartPayload.MAX_UPLOAD_BYTES) {
                setStatus("File is larger than 1 GB.");
                return;
            }
            // Sends the file name, privacy, volume, size and batch position before any data.
            PacketDistributor.sendToServer(new UploadStartPayload(
                    uploadId,
                    menu.pos(),
                    file.getFileName().toString(),
                    privateSong,
                    false,
                    uploadVolume,
                    totalBytes,
                    batchIndex,
                    batchTotal
            ));
            byte[] buffer = new byte[UploadChunkPayload.CHUNK_BYTES];
            long sent = 0;
            try (InputStream input = Files.newInputStream(file)) {
                int read;
                // The loop reads until end of stream (-1); each read yields at most CHUNK_BYTES
                // bytes.
                while ((read = input.read(buffer)) >= 0) {
                    // The buffer is reused, so each chunk gets its own copy, cut to the bytes
                    // actually read; the last chunk is usually shorter.
                    byte[] chunk = Arrays.copyOf(buffer, read);
                    PacketDistributor.sendToServer(new UploadChunkPayload(uploadId, chunk));
                    sent += read;
                    // For example, the second of three files with 2048 of 4096 bytes sent shows
                    // "Uploading 2/3 50%".
                    setStatus("Uploading " + batchText(batchIndex, batchTotal) + percent(sent, totalBytes) + "%");
                    // A 10 ms pause after each chunk spaces out the packets; it is also the point
                    // where an interrupt ends the upload.
                    Thread.sleep(10);
                }
            }
            // Sent only after the whole stream was read. A read error skips it, so the server gets
            // no finish packet for that file.
            PacketDistributor.sendToServer(new UploadFinishPayload(uploadId));
            setStatus("Upload sent " + batchText(batchIndex, batchTotal) + "Waiting for conversion...");
        } catch (IOException exception) {
            setStatus("Could not read selected file.");
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            setStatus("Upload interrupted.");
        }
    }

    // Multi-selection arrives as '|'-separated paths; the first entry may be the shared directory.
    private static List<Path> parseSelectedPaths(String selected) {
        // A single path without '|' is returned as-is. For "/music|a.mp3|b.ogg" where /music is a
        // directory, the result is /music/a.mp3 and /music/b.ogg; if the first entry is not a
        // directory it is kept as a file.
        if (!selected.contains("|")) {
            return List.of(Path.of(selected));
        }
        String[] parts = selected.split("\\|");
        List<Path> paths = new ArrayList<>();
        Path first = Path.of(parts[0]);
        // Absolute entries are kept unchanged even when the first entry is a directory; only
        // relative names are resolved against it.
        boolean firstIsDirectory = Files.isDirectory(first);
        if (!firstIsDirectory) {
            paths.add(first);
        }
        for (int i = 1; i < parts.length; i++) {
            Path path = Path.of(parts[i]);
            if (firstIsDirectory && !path.isAbsolute()) {
                path = first.resolve(parts[i]);
            }
            paths.add(path);
        }
        return paths;
    }

    private void burnSelectedSong() {
        if (selectedSong == null) {
            showClientMessage("screen.vaocorpmusicdiscs.no_song_selected");
            return;
        }
        // Burn uses the current slider values and channel, not the song's stored defaults, so
        // adjustments made before burning are kept.
        PacketDistributor.sendToServer(new BurnDiscPayload(menu.pos(), selectedSong.id(), monoDisc, volumeSlider.currentVolume(), attenuationSlider.currentDistance(), currentSoundSource()));
    }

    private void togglePreview() {
        // The same button toggles: while a sound is playing, a click only stops it.
        if (previewSound != null && !previewSound.isStopped()) {
            stopPreview();
            return;
        }
        if (selectedSong == null) {
            status = "Select a song to preview.";
            return;
        }
        // Preview plays only from the local cache. On a miss the audio is requested and this
        // method runs again through tryStartPendingPreview once it arrives.
        Optional<Path> cached = ClientSongCache.find(selectedSong.id());
        if (cached.isEmpty()) {
            pendingPreviewSongId = selectedSong.id();
            status = "Downloading preview...";
            PacketDistributor.sendToServer(new RequestSongAudioPayload(selectedSong.id()));
            return;
        }
        // Without a player there is no position for the sound, so nothing is played.
        if (minecraft == null || minecraft.player == null) {
            return;
        }
        // Any older preview is stopped first, so at most one preview plays at once.
        stopPreview();
        Vec3 position = minecraft.player.position();
        // The sound is placed at the player's position and uses the current volume, attenuation,
        // mono flag and channel.
        previewSound = new UploadedDiscSoundInstance(cached.get(), position, position, null, volumeSlider.currentVolume(), attenuationSlider.currentDistance(), 0, monoDisc, currentSoundSource());
        minecraft.getSoundManager().play(previewSound);
        previewButton.setMessage(Component.literal("Stop"));
        status = "Previewing: " + selectedSong.title();
    }

    private void tryStartPendingPreview(UUID songId) {
        // The id is cleared before togglePreview runs. That call then finds the audio cached and
        // plays it instead of requesting it again.
        if (pendingPreviewSongId != null && pendingPreviewSongId.equals(songId)) {
            pendingPreviewSongId = null;
            togglePreview();
        }
    }

    private void stopPreview() {
        // Clearing the pending id also cancels a preview that was still waiting for its download.
        pendingPreviewSongId = null;
        if (previewSound != null) {
            previewSound.markStopped();
            previewSound = null;
        }
        if (previewButton != null) {
            previewButton.setMessage(Component.literal("Preview"));
        }
    }

    private void renameSelectedSong() {
        if (selectedSong == null) {
            showClientMessage("screen.vaocorpmusicdiscs.no_song_selected");
            return;
        }
        // canManage comes from the song list entry; songs the player can't manage are refused
        // here, before any packet is built.
        if (!selectedSong.canManage()) {
            status = "Only the owner can rename this.";
            return;
        }
        // Opening the rename editor disarms a pending delete, so a later Delete click starts a
        // fresh confirmation.
        pendingDeleteSongId = null;
        renameBox.setValue(selectedSong.title());
        renameBox.setVisible(true);
        renameConfirmButton.visible = true;
        renameCancelButton.visible = true;
        renameBox.setFocused(true);
        // Gives the box screen focus so keyPressed routes typing to it.
        setFocused(renameBox);
        status = "Type a new name, then OK.";
    }

    private void confirmRename() {
        if (selectedSong == null || renameBox == null || !renameBox.visible) {
            return;
        }
        // The name is trimmed, and a blank result is refused with a status message; the box stays
        // open.
        String title = renameBox.getValue().trim();
        if (title.isBlank()) {
            status = "Name cannot be blank.";
            return;
        }
        PacketDistributor.sendToServer(new RenameSongPayload(selectedSong.id(), title.trim()));
        // The box is closed and the list re-requested right after sending, so the tree shows the
        // new title once the server replies.
        cancelRename();
        PacketDistributor.sendToServer(new RequestSongListPayload());
    }

    private void cancelRename() {
        if (renameBox != null) {
            renameBox.setFocused(false);
            renameBox.setVisible(false);
        }
        if (renameConfirmButton != null) {
            renameConfirmButton.visible = false;
        }
        if (renameCancelButton != null) {
            renameCancelButton.visible = false;
        }
        // Clears screen focus too, so later key presses go back to the container's normal
        // handling.
        setFocused(null);
    }

    private void deleteSelectedSong() {
        if (selectedSong == null) {
            showClientMessage("screen.vaocorpmusicdiscs.no_song_selected");
            return;
        }
        if (!selectedSong.canManage()) {
            status = "Only the owner can delete this.";
            return;
        }
        // A second click on the same armed song deletes it; for any other song the click only arms
        // the delete.
        if (selectedSong.id().equals(pendingDeleteSongId)) {
            PacketDistributor.sendToServer(new DeleteSongPayload(selectedSong.id()));
            // The selection is cleared with the delete, so preview and burn can't target the
            // removed song.
            selectedSong = null;
            pendingDeleteSongId = null;
            PacketDistributor.sendToServer(new RequestSongListPayload());
        } else {
            pendingDeleteSongId = selectedSong.id();
            status = "Click Delete again to confirm.";
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the rename box is shown, Enter confirms and Escape cancels instead of closing the
        // whole screen.
        if (renameBox != null && renameBox.visible) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                confirmRename();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                cancelRename();
                return true;
            }
            // Other keys go to the focused box, so the inventory and hotbar keys type instead.
            if (renameBox.keyPressed(keyCode, scanCode, modifiers) || renameBox.canConsumeInput()) {
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (mode != Mode.BURN) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Hit-testing order is tree, then stack, then colour picker, and finally the normal
        // widgets. The open rename box and its buttons lie over the tree's last row, so they come
        // first.
        if (renameBox.visible && (renameBox.isMouseOver(mouseX, mouseY) || renameConfirmButton.isMouseOver(mouseX, mouseY)
                || renameCancelButton.isMouseOver(mouseX, mouseY))) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // A click on a folder row toggles its key in collapsedFolders; a click on a song row
        // selects it. Either way the click is consumed.
        TreeRow clicked = clickedTreeRow(mouseX, mouseY);
        if (clicked != null) {
            if (clicked.folderKey() != null) {
                if (collapsedFolders.contains(clicked.folderKey())) {
                    collapsedFolders.remove(clicked.folderKey());
                } else {
                    collapsedFolders.add(clicked.folderKey());
                }
            } else if (clicked.song() != null) {
                // A new library selection resets the stack selection, the channel (to RECORDS) and
                // the sliders to the song's default volume and the default attenuation.
                selectedSong = clicked.song();
                pendingDeleteSongId = null;
                selectedStackIndex = -1;
                selectedSoundSource = "RECORDS";
                volumeSlider.setVolumeSilently(clicked.song().defaultVolume());
                attenuationSlider.setDistanceSilently(DiscSongData.DEFAULT_ATTENUATION_DISTANCE);
                updateChannelButton();
            }
            return true;
        }
        // Selecting a playlist entry loads that entry's stored volume, attenuation and channel
        // into the controls.
        Integer stackIndex = clickedStackRow(mouseX, mouseY);
        if (stackIndex != null) {
            selectedStackIndex = stackIndex;
            DiscSongData.SongEntry song = selectedStackSong();
            if (song != null) {
                volumeSlider.setVolumeSilently(song.volume());
                attenuationSlider.setDistanceSilently(song.attenuationDistance());
                selectedSoundSource = song.soundSource();
                updateChannelButton();
            }
            return true;
        }
        if (clickedColorPicker(mouseX, mouseY)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mode != Mode.BURN) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (insideTree(mouseX, mouseY)) {
            // Each wheel notch moves one row; signum turns any scroll amount into -1, 0 or 1, and
            // scrolling up lowers the index.
            treeScroll = Math.max(0, treeScroll - (int) Math.signum(scrollY));
            return true;
        }
        if (insideStack(mouseX, mouseY)) {
            stackScroll = Math.max(0, stackScroll - (int) Math.signum(scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private Integer clickedStackRow(double mouseX, double mouseY) {
        if (!insideStack(mouseX, mouseY)) {
            return null;
        }
        // Rows start 25 pixels below the panel top and are 12 pixels tall, matching
        // renderDiscStackPanel. For example, localY 30 with stackScroll 2 selects index 4.
        int localY = (int) mouseY - (topPos + STACK_PANEL_Y + 25);
        int index = stackScroll + localY / 12;
        // Clicks below the last shown song, or on an empty playlist, select nothing.
        return index >= 0 && localY / 12 < 7 && index < stackSongs().size() ? index : null;
    }

    private boolean insideStack(double mouseX, double mouseY) {
        int x = leftPos + STACK_PANEL_X;
        // The hit area runs from the top of the inner list box to its bottom, across the full
        // panel width.
        int y = topPos + STACK_PANEL_Y + 22;
        return mouseX >= x && mouseX < x + STACK_PANEL_W && mouseY >= y && mouseY < y + STACK_PANEL_H - 8;
    }

    private boolean clickedColorPicker(double mouseX, double mouseY) {
        if (!hasColorableDiscInserted()) {
            return false;
        }
        int x = leftPos + CONTROL_X - 4;
        int y = topPos - 48;
        // The swatch layout matches renderColorPicker: two groups for a single disc, four for a
        // stack.
        int targetCount = isDiscStackInserted() ? 4 : 2;
        if (mouseY < y || mouseY >= y + 42) {
            return false;
        }
        for (int target = 0; target < targetCount; target++) {
            int groupX = x + 6 + target * 80;
            for (int index = 0; index < PALETTE.length; index++) {
                int swatchX = groupX + index * 10;
                int swatchY = y + 16;
                if (mouseX >= swatchX && mouseX < swatchX + 8 && mouseY >= swatchY && mouseY < swatchY + 23) {
                    // Stack groups send their own index 0–3. For a single disc, Outer (group 0)
                    // sends 4 and Center (group 1) sends 3.
                    int payloadTarget = isDiscStackInserted() ? target : (target == 0 ? 4 : 3);
                    PacketDistributor.sendToServer(new SetDiscColorPayload(menu.pos(), payloadTarget, PALETTE[index]));
                    return true;
                }
            }
        }
        return false;
    }

    private TreeRow clickedTreeRow(double mouseX, double mouseY) {
        if (!insideTree(mouseX, mouseY)) {
            return null;
        }
        // 47 is the row offset used by renderTreePanel. For example, localY 25 with treeScroll 3
        // gives rows index 5.
        int localY = (int) mouseY - (topPos + PANEL_Y + 47);
        int index = treeScroll + localY / TREE_ROW_H;
        List<TreeRow> rows = visibleRows();
        return index >= 0 && localY / TREE_ROW_H < 10 && index < rows.size() ? rows.get(index) : null;
    }

    private boolean insideTree(double mouseX, double mouseY) {
        int x = leftPos + PANEL_X + 6;
        int y = topPos + PANEL_Y + 44;
        // The bounds match the inner dark box that renderTreePanel draws, so clicks on the header
        // or the buttons below never hit a row.
        return mouseX >= x && mouseX < x + PANEL_W - 12 && mouseY >= y && mouseY < topPos + PANEL_Y + PANEL_H - 52;
    }

    private List<TreeRow> visibleRows() {
        Map<String, List<SongListPayload.Entry>> folders = new LinkedHashMap<>();
        // Songs are sorted case-insensitively by folder and then by title. The LinkedHashMap keeps
        // the folders in that sorted order.
        List<SongListPayload.Entry> sortedSongs = new ArrayList<>(ClientSongList.songs());
        sortedSongs.sort(Comparator
                .comparing((SongListPayload.Entry song) -> folderLabel(song).toLowerCase(Locale.ROOT))
                .thenComparing(song -> song.title().toLowerCase(Locale.ROOT)));
        for (SongListPayload.Entry song : sortedSongs) {
            folders.computeIfAbsent(folderLabel(song), ignored -> new ArrayList<>()).add(song);
        }
        List<TreeRow> rows = new ArrayList<>();
        // The root row is always present and unprefixed. Collapsing it hides every folder; its own
        // key is "Music".
        rows.add(TreeRow.folder("Music", "Music", 0, !collapsedFolders.contains("Music")));
        if (!collapsedFolders.contains("Music")) {
            for (Map.Entry<String, List<SongListPayload.Entry>> folder : folders.entrySet()) {
                // Folder keys carry the "Music/" prefix, so a folder label can't collide with the
                // root key.
                String key = "Music/" + folder.getKey();
                boolean open = !collapsedFolders.contains(key);
                rows.add(TreeRow.folder((open ? "v " : "> ") + folder.getKey(), key, 1, open));
                if (open) {
                    // Sorting again by title alone keeps titles in order within each folder,
                    // whatever folder labels were compared first.
                    folder.getValue().sort(Comparator.comparing(song -> song.title().toLowerCase(Locale.ROOT)));
                    for (SongListPayload.Entry song : folder.getValue()) {
                        rows.add(TreeRow.song(song.title() + (song.privateSong() ? " [Private]" : ""), song, 2));
                    }
                }
            }
        }
        return rows;
    }

    private static String folderLabel(SongListPayload.Entry song) {
        // Songs under "Public/" form one shared folder; every other song is grouped under its
        // owner's name.
        if (song.relativePath().startsWith("Public/")) {
            return "Public";
        }
        return song.ownerName();
    }

    /**
     * A folder row has a key and no song, and a song row has a song and no key; mouseClicked tells
     * them apart by which one is null. Collapsed folders use a dimmer colour.
     */
    private record TreeRow(String label, String folderKey, SongListPayload.Entry song, int depth, int color) {
        static TreeRow folder(String label, String key, int depth, boolean open) {
            return new TreeRow(label, key, null, depth, open ? 0xFFE8EDF2 : 0xFFB8C0C8);
        }

        static TreeRow song(String label, SongListPayload.Entry song, int depth) {
            return new TreeRow(label, null, song, depth, 0xFFD4D9DF);
        }
    }

    private void setStatus(String status) {
        if (minecraft != null) {
            // The upload thread calls this, so the write is handed to the client thread instead of
            // changing screen state from the worker.
            minecraft.execute(() -> this.status = status);
        } else {
            this.status = status;
        }
    }

    private void moveStackTrack(int direction) {
        // For example, moving index 2 up sends from 2 to 1. Moves past either end of the playlist,
        // or with nothing selected, are ignored.
        int toIndex = selectedStackIndex + direction;
        if (!isDiscStackInserted() || selectedStackIndex < 0 || toIndex < 0 || toIndex >= stackSongs().size()) {
            return;
        }
        PacketDistributor.sendToServer(new EditDiscStackPayload(menu.pos(), selectedStackIndex, toIndex, false));
        // The selection follows the track at once, before the slot item shows the new order.
        selectedStackIndex = toIndex;
    }

    private void removeStackTrack() {
        if (!isDiscStackInserted() || selectedStackIndex < 0) {
            return;
        }
        PacketDistributor.sendToServer(new EditDiscStackPayload(menu.pos(), selectedStackIndex, selectedStackIndex, true));
        // After removing index 3, the selection moves to 2; removing index 0 leaves nothing
        // selected (-1).
        selectedStackIndex = Math.max(-1, selectedStackIndex - 1);
    }

    private boolean isDiscStackInserted() {
        // Slot 0 is the disc slot; the stack-only behaviour depends on this check.
        return menu.getSlot(0).getItem().is(ModItems.DISC_STACK.get());
    }

    private boolean hasColorableDiscInserted() {
        // Blank, stack and burned discs all count; any other item hides the disc controls.
        return menu.getSlot(0).getItem().is(ModItems.BLANK_CD.get())
                || menu.getSlot(0).getItem().is(ModItems.DISC_STACK.get())
                || menu.getSlot(0).getItem().is(ModItems.BURNED_CD.get());
    }

    private List<DiscSongData.SongEntry> stackSongs() {
        // Read from slot 0 on every call, so the playlist view always matches the current item.
        return DiscSongData.songs(menu.getSlot(0).getItem());
    }

    private DiscSongData.SongEntry selectedStackSong() {
        List<DiscSongData.SongEntry> songs = stackSongs();
        // Returns null when nothing is selected or the index is out of range after the playlist
        // shrank.
        return selectedStackIndex >= 0 && selectedStackIndex < songs.size() ? songs.get(selectedStackIndex) : null;
    }

    private String currentSoundSource() {
        // The raw field is passed through DiscSongData's normaliser before it is shown or sent.
        return DiscSongData.normalizeSoundSource(selectedSoundSource);
    }

    private void cycleSoundSource() {
        int index = 0;
        String current = currentSoundSource();
        // If the current value matches no entry, index stays 0, so the next click selects the
        // second entry (MASTER).
        for (int i = 0; i < SOUND_SOURCES.length; i++) {
            if (SOUND_SOURCES[i].equals(current)) {
                index = i;
                break;
            }
        }
        // For example, VOICE at index 6 becomes WEATHER, and NEUTRAL at 9 wraps to RECORDS.
        selectedSoundSource = SOUND_SOURCES[(index + 1) % SOUND_SOURCES.length];
        if (hasColorableDiscInserted()) {
            int songIndex = isDiscStackInserted() ? selectedStackIndex : -1;
            PacketDistributor.sendToServer(new SetDiscSoundSourcePayload(menu.pos(), songIndex, selectedSoundSource));
        }
        updateChannelButton();
    }

    private void updateChannelButton() {
        if (channelButton == null) {
            return;
        }
        // The channel is read back from the selected stack entry or from a single disc's item.
        // Without either, the local choice stays.
        if (mode == Mode.BURN && hasColorableDiscInserted()) {
            DiscSongData.SongEntry song = selectedStackSong();
            // While the pointer is over the button, the value just cycled by a click is not
            // replaced by the one read from the slot item.
            if (song != null && !channelButton.isHovered()) {
                selectedSoundSource = song.soundSource();
            } else if (!isDiscStackInserted() && !channelButton.isHovered()) {
                selectedSoundSource = DiscSongData.soundSource(menu.getSlot(0).getItem());
            }
        }
        channelButton.setMessage(Component.literal("Channel: " + sourceLabel(currentSoundSource())));
    }

    private static String sourceLabel(String source) {
        String lower = source.toLowerCase(Locale.ROOT);
        // Only the first letter stays capitalised, for example "RECORDS" becomes "Records".
        return lower.substring(0, 1).toUpperCase(Locale.ROOT) + lower.substring(1);
    }

    private void showClientMessage(String translationKey) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.translatable(translationKey), false);
        }
    }

    private static int percent(long sent, long total) {
        // A zero or negative total reports 100. The product is computed in long, so sent * 100
        // can't overflow for files in the gigabyte range.
        return total <= 0 ? 100 : (int) Math.min(100, sent * 100 / total);
    }

    private static String batchText(int batchIndex, int batchTotal) {
        // A single-file upload adds no prefix; the second of three gives "2/3 ".
        return batchTotal > 1 ? batchIndex + "/" + batchTotal + " " : "";
    }

    private static String trim(String text, int maxChars) {
        // The result is at most maxChars long: a 30-character title with limit 24 keeps 21
        // characters and adds "...".
        return text.length() <= maxChars ? text : text.substring(0, Math.max(0, maxChars - 3)) + "...";
    }

    private static void drawSlotGrid(GuiGraphics guiGraphics, int x, int y, int columns, int rows) {
        // A one-pixel dark border surrounds the grid, then each 18-pixel cell gets a light edge
        // and a dark 16-pixel inside.
        guiGraphics.fill(x - 1, y - 1, x + columns * 18 + 1, y + rows * 18 + 1, 0xFF14171C);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int slotX = x + column * 18;
                int slotY = y + row * 18;
                guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF7A8088);
                guiGraphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF262A31);
            }
        }
    }

    /**
     * UPLOAD shows file picking and progress; BURN shows the library tree, disc stack panel and
     * disc controls.
     */
    private enum Mode {
        UPLOAD,
        BURN
    }

    /**
     * Slider whose 0.0–1.0 position covers volumes 0.0 to 2.0; the label shows the volume as a
     * percent, so 0.75 reads "150%".
     */
    private static final class VolumeSlider extends AbstractSliderButton {
        private final DoubleConsumer onChange;

        private VolumeSlider(int x, int y, int width, int height, float volume, DoubleConsumer onChange) {
            // The starting position is half the volume, so a volume of 1.0 opens the slider at its
            // midpoint.
            super(x, y, width, height, message(volume), volume / 2.0F);
            this.onChange = onChange;
        }

        private void setVolumeSilently(float volume) {
            // Clamps to the slider range, so a stored volume above 2.0 shows as a full slider.
            // applyValue is not called, so no change is sent.
            this.value = Math.max(0.0, Math.min(1.0, volume / 2.0));
            updateMessage();
        }

        private float currentVolume() {
            // Doubling the position undoes the halving; position 0.25 gives volume 0.5.
            return (float) (value * 2.0);
        }

        @Override
        protected void updateMessage() {
            setMessage(message((float) (value * 2.0)));
        }

        @Override
        protected void applyValue() {
            // Only user drags reach this, and it passes the volume on the 0.0–2.0 scale.
            onChange.accept(value * 2.0);
        }

        private static Component message(float volume) {
            return Component.literal(Math.round(volume * 100.0F) + "%");
        }
    }

    /**
     * Slider mapping its position linearly onto a range of 1020 blocks starting at
     * MIN_ATTENUATION_DISTANCE.
     */
    private static final class AttenuationSlider extends AbstractSliderButton {
        private final IntConsumer onChange;

        private AttenuationSlider(int x, int y, int width, int height, int distance, IntConsumer onChange) {
            // The start position comes from the same linear map that setDistanceSilently uses.
            super(x, y, width, height, message(distance), toSliderValue(distance));
            this.onChange = onChange;
        }

        private void setDistanceSilently(int distance) {
            // Does not call applyValue, so the tick sync sets the value without sending a packet.
            this.value = toSliderValue(distance);
            updateMessage();
        }

        private int currentDistance() {
            return toDistance(value);
        }

        @Override
        protected void updateMessage() {
            setMessage(message(toDistance(value)));
        }

        @Override
        protected void applyValue() {
            onChange.accept(toDistance(value));
        }

        private static double toSliderValue(int distance) {
            // A distance 510 blocks above the minimum gives a position of 0.5.
            return (distance - DiscSongData.MIN_ATTENUATION_DISTANCE) / 1020.0;
        }

        private static int toDistance(double value) {
            int range = 1020;
            // Clamps the position, then rounds to whole blocks; position 0.25 gives the minimum
            // plus 255 blocks.
            return DiscSongData.MIN_ATTENUATION_DISTANCE + (int) Math.round(Math.max(0.0, Math.min(1.0, value)) * range);
        }

        private static Component message(int distance) {
            return Component.literal(distance + " blocks");
        }
    }
}
