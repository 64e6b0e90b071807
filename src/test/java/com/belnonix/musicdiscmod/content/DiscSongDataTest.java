/*
 * Tests DiscSongData's per-item settings, colour layers, and song lists on item stacks. The
 * launcher is started once, without using its client, so the items and registries exist. Each test
 * then builds fresh stacks and reads every value back through DiscSongData's getters, so both the
 * setters' clamping and the getters' defaults are covered.
 */
package com.belnonix.musicdiscmod.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonix.musicdiscmod.storage.SongMetadata;
import com.belnonix.musicdiscmod.storage.SongVisibility;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscSongDataTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        StandInLauncher.start(dir, false);
    }

    /**
     * Builds metadata with fresh random ids, the given title and length, a file named after the
     * title, and public visibility.
     */
    private static SongMetadata song(String title, double seconds) {
        return new SongMetadata(UUID.randomUUID(), UUID.randomUUID(), "Owner", title, Path.of(title + ".ogg"), 10, seconds, SongVisibility.PUBLIC, true, 1.0F);
    }

    private static List<String> titles(ItemStack stack) {
        return DiscSongData.songs(stack).stream().map(DiscSongData.SongEntry::title).toList();
    }

    @Test
    void discsStartWithDefaultsAndKeepSettingsInRange() {
        // A fresh blank CD reads as volume 1.0, attenuation 32, and source RECORDS.
        ItemStack blank = new ItemStack(ModItems.BLANK_CD.get());
        assertEquals(1.0F, DiscSongData.volume(blank));
        assertEquals(32, DiscSongData.attenuationDistance(blank));
        assertEquals("RECORDS", DiscSongData.soundSource(blank));
        DiscSongData.setVolume(blank, 5.0F);
        DiscSongData.setAttenuationDistance(blank, 2000);
        DiscSongData.setSoundSource(blank, "music");
        // Volume 5.0 reads back as 200 percent, so it is capped at 2.0. An attenuation of 2000 is
        // capped at 1024, and the source name is upper-cased.
        assertEquals(200, DiscSongData.volumePercent(blank));
        assertEquals(1024, DiscSongData.attenuationDistance(blank));
        assertEquals("MUSIC", DiscSongData.soundSource(blank));
        DiscSongData.setVolume(blank, -1.0F);
        DiscSongData.setAttenuationDistance(blank, 1);
        DiscSongData.setSoundSource(blank, "LOUD");
        // Low values clamp too: -1.0 becomes 0.0 and 1 becomes 4. An unknown source name such as
        // "LOUD", or null, falls back to RECORDS.
        assertEquals(0.0F, DiscSongData.volume(blank));
        assertEquals(4, DiscSongData.attenuationDistance(blank));
        assertEquals("RECORDS", DiscSongData.soundSource(blank));
        assertEquals("RECORDS", DiscSongData.normalizeSoundSource(null));

        DiscSongData.setColor(blank, 4, 0x123456);
        // Burning copies the blank's settings onto the song entry: volume 0.0 and attenuation 4.
        // The song's title becomes the item name, and a 0.2-second length is stored as 1.0.
        ItemStack burned = DiscSongData.createDisc(song("Short", 0.2), blank, false);
        assertEquals("Short", burned.getHoverName().getString());
        DiscSongData.SongEntry entry = DiscSongData.songs(burned).get(0);
        assertEquals(1.0, entry.lengthSeconds());
        assertEquals(false, entry.monoSound());
        assertEquals(0.0F, entry.volume());
        assertEquals(4, entry.attenuationDistance());
        // The colour set on the blank's layer 4 comes back on the burned disc's layer 1, with a
        // full alpha byte added; layer 2 falls back to its default.
        assertEquals(0xFF123456, DiscSongData.color(burned, 1));
        assertEquals(0xFF22D7E8, DiscSongData.color(burned, 2));
        // A disc stack that has never had a song appended reads as an empty list.
        assertEquals(List.of(), DiscSongData.songs(new ItemStack(ModItems.DISC_STACK.get())));
    }

    @Test
    void stackEntriesAppendReorderAndRemoveByIndex() {
        ItemStack stack = new ItemStack(ModItems.DISC_STACK.get());
        // Explicit settings on a stack entry clamp just as they do on a disc: 3.0 becomes 2.0,
        // 9999 becomes 1024, and "ambient" becomes AMBIENT.
        DiscSongData.appendToStack(stack, song("A", 60), false, 3.0F, 9999, "ambient");
        DiscSongData.appendToStack(stack, song("B", 60));
        DiscSongData.appendToStack(stack, song("C", 60));
        assertEquals("Disc Stack (3)", stack.getHoverName().getString());
        DiscSongData.SongEntry first = DiscSongData.songs(stack).get(0);
        assertEquals(2.0F, first.volume());
        assertEquals(1024, first.attenuationDistance());
        assertEquals("AMBIENT", first.soundSource());

        // Moving index 0 to index 2 turns A, B, C into B, C, A.
        DiscSongData.reorderStack(stack, 0, 2);
        assertEquals(List.of("B", "C", "A"), titles(stack));
        // Out-of-range indexes, 3 for reorder and -1 for remove, leave the list unchanged, as the
        // next check shows.
        DiscSongData.reorderStack(stack, 0, 3);
        DiscSongData.removeFromStack(stack, -1);
        assertEquals(List.of("B", "C", "A"), titles(stack));
        // Only volume, attenuation, and mono are set here; the entry keeps the sound source it was
        // appended with.
        DiscSongData.setStackSongSettings(stack, 2, 0.5F, 8, true);
        DiscSongData.SongEntry moved = DiscSongData.songs(stack).get(2);
        assertEquals(List.of(0.5F, 8, true, "AMBIENT"), List.of(moved.volume(), moved.attenuationDistance(), moved.monoSound(), moved.soundSource()));

        // Removing index 1 drops C, and the item name's count follows the list size.
        DiscSongData.removeFromStack(stack, 1);
        assertEquals(List.of("B", "A"), titles(stack));
        assertEquals("Disc Stack (2)", stack.getHoverName().getString());
        DiscSongData.removeFromStack(stack, 0);
        DiscSongData.removeFromStack(stack, 0);
        // With no entries left, the name loses its count.
        assertEquals("Disc Stack", stack.getHoverName().getString());
        assertEquals(List.of(), titles(stack));
    }

    @Test
    void discsWithoutStoredColoursUseTheirItemsDefaults() {
        // A stack's ring layers fall back to the outer default and its centre to the centre default; a
        // blank CD has its own defaults and leaves other layers white.
        ItemStack stack = new ItemStack(ModItems.DISC_STACK.get());
        assertEquals(List.of(0xFF202124, 0xFF22D7E8), List.of(DiscSongData.color(stack, 3), DiscSongData.color(stack, 4)));
        ItemStack blank = new ItemStack(ModItems.BLANK_CD.get());
        assertEquals(List.of(0xFF22D7E8, 0xFFFFFFFF), List.of(DiscSongData.color(blank, 2), DiscSongData.color(blank, 0)));
    }
}
