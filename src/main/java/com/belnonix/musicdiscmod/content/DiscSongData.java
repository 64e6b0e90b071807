/*
 * Stores song and disc-appearance data in an item stack's custom-data compound, and reads it back.
 * A burned CD keeps one song's fields at the root of the compound. A disc stack keeps a "songs"
 * list of per-song compounds and a three-entry stack color list. The root volume and distance act
 * as fallbacks for song entries that lack their own. Methods that edit an existing stack copy its
 * tag, change the copy and set it back as a new component. Values are clamped on both write and
 * read: volume to 0–2, distance to 4–1024, and sound source to a SoundSource constant name.
 */
package com.belnonix.musicdiscmod.content;

import com.belnonix.musicdiscmod.storage.SongMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class DiscSongData {
  /**
   * The volume, distance and sound-source keys are used both at the root and inside each song
   * compound of a disc stack.
   */
  private static final String SONG_ID = "songId";
  private static final String TITLE = "title";
  private static final String OWNER = "owner";
  private static final String LENGTH_SECONDS = "lengthSeconds";
  private static final String MONO_SOUND = "monoSound";
  private static final String SONGS = "songs";
  private static final String OUTER_COLOR = "outerColor";
  private static final String CENTER_COLOR = "centerColor";
  private static final String STACK_COLORS = "stackColors";
  private static final String VOLUME = "volume";
  private static final String ATTENUATION_DISTANCE = "attenuationDistance";
  private static final String SOUND_SOURCE = "soundSource";

  public static final int DEFAULT_OUTER_COLOR = 0x202124;
  public static final int DEFAULT_CENTER_COLOR = 0x22D7E8;
  public static final float DEFAULT_VOLUME = 1.0F;
  public static final int DEFAULT_ATTENUATION_DISTANCE = 32;
  /**
   * Bounds applied by clampAttenuationDistance on every read and write of a distance.
   */
  public static final int MIN_ATTENUATION_DISTANCE = 4;
  public static final int MAX_ATTENUATION_DISTANCE = 1024;
  /**
   * Must name a SoundSource constant, since normalizeSoundSource passes it to valueOf when the
   * input is null and returns it as the fallback.
   */
  public static final String DEFAULT_SOUND_SOURCE = "RECORDS";

  private DiscSongData() {
  }

  public static ItemStack createDisc(SongMetadata song) {
    return createDisc(song, false);
  }

  /**
   * Builds a fresh compound rather than copying one, so the new burned CD gets the song fields
   * plus default colors, volume, distance and source, and is named after the song title.
   */
  public static ItemStack createDisc(SongMetadata song, boolean monoSound) {
    ItemStack stack = new ItemStack(ModItems.BURNED_CD.get());
    CompoundTag tag = new CompoundTag();
    putSong(tag, song, monoSound);
    tag.putInt(OUTER_COLOR, DEFAULT_OUTER_COLOR);
    tag.putInt(CENTER_COLOR, DEFAULT_CENTER_COLOR);
    tag.putFloat(VOLUME, DEFAULT_VOLUME);
    tag.putInt(ATTENUATION_DISTANCE, DEFAULT_ATTENUATION_DISTANCE);
    tag.putString(SOUND_SOURCE, DEFAULT_SOUND_SOURCE);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    stack.set(DataComponents.CUSTOM_NAME, Component.literal(song.title()));
    return stack;
  }

  public static ItemStack createDisc(SongMetadata song, ItemStack source) {
    return createDisc(song, source, false);
  }

  /**
   * Starts from a default disc and overlays only the keys the source stack actually has, so absent
   * keys keep their defaults. The song fields and mono flag still come from the arguments.
   */
  public static ItemStack createDisc(SongMetadata song, ItemStack source, boolean monoSound) {
    ItemStack stack = createDisc(song, monoSound);
    CompoundTag sourceTag = source.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    if (sourceTag.contains(OUTER_COLOR)) {
      tag.putInt(OUTER_COLOR, sourceTag.getInt(OUTER_COLOR));
    }
    if (sourceTag.contains(CENTER_COLOR)) {
      tag.putInt(CENTER_COLOR, sourceTag.getInt(CENTER_COLOR));
    }
    if (sourceTag.contains(VOLUME)) {
      // Values copied from the source are clamped or normalized here, because the source tag may
      // hold out-of-range values.
      tag.putFloat(VOLUME, clampVolume(sourceTag.getFloat(VOLUME)));
    }
    if (sourceTag.contains(ATTENUATION_DISTANCE)) {
      tag.putInt(ATTENUATION_DISTANCE, clampAttenuationDistance(sourceTag.getInt(ATTENUATION_DISTANCE)));
    }
    if (sourceTag.contains(SOUND_SOURCE)) {
      tag.putString(SOUND_SOURCE, normalizeSoundSource(sourceTag.getString(SOUND_SOURCE)));
    }
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    return stack;
  }

  public static void appendToStack(ItemStack stack, SongMetadata song) {
    appendToStack(stack, song, false);
  }

  public static void appendToStack(ItemStack stack, SongMetadata song, boolean monoSound) {
    appendToStack(stack, song, monoSound, DEFAULT_VOLUME, DEFAULT_ATTENUATION_DISTANCE);
  }

  public static void appendToStack(ItemStack stack, SongMetadata song, boolean monoSound, float volume, int attenuationDistance) {
    appendToStack(stack, song, monoSound, volume, attenuationDistance, DEFAULT_SOUND_SOURCE);
  }

  /**
   * Each appended entry carries its own clamped settings. Root colors, volume and distance are
   * written only if missing, and existing root volume and distance are re-clamped. The name counts
   * the raw list, so entries that readSong later skips are still counted.
   */
  public static void appendToStack(ItemStack stack, SongMetadata song, boolean monoSound, float volume, int attenuationDistance, String soundSource) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    // getList gives an empty list when the key is absent, so the first append starts a new
    // playlist.
    ListTag songs = tag.getList(SONGS, Tag.TAG_COMPOUND);
    CompoundTag songTag = new CompoundTag();
    putSong(songTag, song, monoSound);
    songTag.putFloat(VOLUME, clampVolume(volume));
    songTag.putInt(ATTENUATION_DISTANCE, clampAttenuationDistance(attenuationDistance));
    songTag.putString(SOUND_SOURCE, normalizeSoundSource(soundSource));
    songs.add(songTag);
    tag.put(SONGS, songs);
    tag.putInt(OUTER_COLOR, tag.contains(OUTER_COLOR) ? tag.getInt(OUTER_COLOR) : DEFAULT_OUTER_COLOR);
    tag.putInt(CENTER_COLOR, tag.contains(CENTER_COLOR) ? tag.getInt(CENTER_COLOR) : DEFAULT_CENTER_COLOR);
    tag.putFloat(VOLUME, tag.contains(VOLUME) ? clampVolume(tag.getFloat(VOLUME)) : DEFAULT_VOLUME);
    tag.putInt(ATTENUATION_DISTANCE, tag.contains(ATTENUATION_DISTANCE) ? clampAttenuationDistance(tag.getInt(ATTENUATION_DISTANCE)) : DEFAULT_ATTENUATION_DISTANCE);
    // Stack colors are seeded with three default entries only once, so colors already chosen
    // survive later appends.
    if (!tag.contains(STACK_COLORS)) {
      ListTag colors = new ListTag();
      colors.add(colorTag(DEFAULT_OUTER_COLOR));
      colors.add(colorTag(DEFAULT_OUTER_COLOR));
      colors.add(colorTag(DEFAULT_OUTER_COLOR));
      tag.put(STACK_COLORS, colors);
    }
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    stack.set(DataComponents.CUSTOM_NAME, Component.literal("Disc Stack (" + songs.size() + ")"));
  }

  /**
   * Both indices must fall within the current list, or nothing changes. Because the entry is
   * removed before it is inserted, toIndex refers to the final list: for [A,B,C], moving 0 to 2
   * gives [B,C] and then [B,C,A]. The list is rewritten from songs(), so entries that readSong
   * could not parse are not written back.
   */
  public static void reorderStack(ItemStack stack, int fromIndex, int toIndex) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    List<SongEntry> entries = songs(stack);
    if (fromIndex < 0 || fromIndex >= entries.size() || toIndex < 0 || toIndex >= entries.size()) {
      return;
    }
    SongEntry moved = entries.remove(fromIndex);
    entries.add(toIndex, moved);
    writeSongs(tag, entries);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
  }

  public static float volume(ItemStack stack) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    return tag.contains(VOLUME) ? clampVolume(tag.getFloat(VOLUME)) : DEFAULT_VOLUME;
  }

  public static int volumePercent(ItemStack stack) {
    // Rounds the clamped volume to a whole percent, for example 1.5 gives 150.
    return Math.round(volume(stack) * 100.0F);
  }

  public static void setVolume(ItemStack stack, float volume) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    tag.putFloat(VOLUME, clampVolume(volume));
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
  }

  public static int attenuationDistance(ItemStack stack) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    return tag.contains(ATTENUATION_DISTANCE) ? clampAttenuationDistance(tag.getInt(ATTENUATION_DISTANCE)) : DEFAULT_ATTENUATION_DISTANCE;
  }

  public static void setAttenuationDistance(ItemStack stack, int distance) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    tag.putInt(ATTENUATION_DISTANCE, clampAttenuationDistance(distance));
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
  }

  public static String soundSource(ItemStack stack) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    return tag.contains(SOUND_SOURCE) ? normalizeSoundSource(tag.getString(SOUND_SOURCE)) : DEFAULT_SOUND_SOURCE;
  }

  public static void setSoundSource(ItemStack stack, String soundSource) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    tag.putString(SOUND_SOURCE, normalizeSoundSource(soundSource));
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
  }

  /**
   * The same bounds rule as reorderStack applies. The name drops the count once the last song is
   * gone.
   */
  public static void removeFromStack(ItemStack stack, int index) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    List<SongEntry> entries = songs(stack);
    if (index < 0 || index >= entries.size()) {
      return;
    }
    entries.remove(index);
    writeSongs(tag, entries);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    stack.set(DataComponents.CUSTOM_NAME, Component.literal(entries.isEmpty() ? "Disc Stack" : "Disc Stack (" + entries.size() + ")"));
  }

  public static void setStackSongSettings(ItemStack stack, int index, float volume, int attenuationDistance, boolean monoSound) {
    List<SongEntry> entries = songs(stack);
    // Keeps the entry's existing sound source. For an out-of-range index it passes the default,
    // and the delegated call then returns without changing anything.
    String source = index >= 0 && index < entries.size() ? entries.get(index).soundSource() : DEFAULT_SOUND_SOURCE;
    setStackSongSettings(stack, index, volume, attenuationDistance, monoSound, source);
  }

  public static void setStackSongSettings(ItemStack stack, int index, float volume, int attenuationDistance, boolean monoSound, String soundSource) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    List<SongEntry> entries = songs(stack);
    if (index < 0 || index >= entries.size()) {
      return;
    }
    SongEntry current = entries.get(index);
    // Records are immutable, so a new entry is built that keeps the identity fields and replaces
    // only the playback settings.
    entries.set(index, new SongEntry(current.songId(), current.title(), current.owner(), current.lengthSeconds(), monoSound, clampVolume(volume), clampAttenuationDistance(attenuationDistance), normalizeSoundSource(soundSource)));
    writeSongs(tag, entries);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
  }

  /**
   * A burned CD yields at most one entry, read from the root. A disc stack yields one entry per
   * parsable list element. Any other item yields an empty list. Root volume and distance are
   * computed first so that song entries without their own values inherit them.
   */
  public static List<SongEntry> songs(ItemStack stack) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    List<SongEntry> songs = new ArrayList<>();
    float defaultVolume = tag.contains(VOLUME) ? clampVolume(tag.getFloat(VOLUME)) : DEFAULT_VOLUME;
    int defaultDistance = tag.contains(ATTENUATION_DISTANCE) ? clampAttenuationDistance(tag.getInt(ATTENUATION_DISTANCE)) : DEFAULT_ATTENUATION_DISTANCE;
    if (stack.is(ModItems.BURNED_CD.get())) {
      readSong(tag, defaultVolume, defaultDistance).ifPresent(songs::add);
      return songs;
    }
    if (stack.is(ModItems.DISC_STACK.get())) {
      ListTag list = tag.getList(SONGS, Tag.TAG_COMPOUND);
      for (int index = 0; index < list.size(); index++) {
        readSong(list.getCompound(index), defaultVolume, defaultDistance).ifPresent(songs::add);
      }
    }
    return songs;
  }

  /**
   * Disc stacks map tint layers 1–3 to stack-color entries 0–2 and layer 4 to the center color.
   * Other items use layer 1 for outer and layer 2 for center. Unhandled layers get opaque white.
   */
  public static int color(ItemStack stack, int tintIndex) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    if (stack.is(ModItems.DISC_STACK.get())) {
      if (tintIndex >= 1 && tintIndex <= 3) {
        ListTag colors = tag.getList(STACK_COLORS, Tag.TAG_COMPOUND);
        int colorIndex = tintIndex - 1;
        // A missing list entry falls back to the default outer color instead of failing.
        if (colorIndex < colors.size()) {
          return opaque(colors.getCompound(colorIndex).getInt("color"));
        }
        return opaque(DEFAULT_OUTER_COLOR);
      }
      if (tintIndex == 4) {
        return opaque(tag.contains(CENTER_COLOR) ? tag.getInt(CENTER_COLOR) : DEFAULT_CENTER_COLOR);
      }
    }
    if (stack.is(ModItems.BLANK_CD.get())) {
      if (tintIndex == 1) {
        return opaque(tag.contains(OUTER_COLOR) ? tag.getInt(OUTER_COLOR) : DEFAULT_OUTER_COLOR);
      }
      if (tintIndex == 2) {
        return opaque(tag.contains(CENTER_COLOR) ? tag.getInt(CENTER_COLOR) : DEFAULT_CENTER_COLOR);
      }
      return 0xffffffff;
    }
    if (tintIndex == 1) {
      return opaque(tag.contains(OUTER_COLOR) ? tag.getInt(OUTER_COLOR) : DEFAULT_OUTER_COLOR);
    }
    if (tintIndex == 2) {
      return opaque(tag.contains(CENTER_COLOR) ? tag.getInt(CENTER_COLOR) : DEFAULT_CENTER_COLOR);
    }
    return 0xffffffff;
  }

  /**
   * For disc stacks, targets 0–2 edit the stack-color entries, which are one below the tint layer
   * that shows them. Target 3 sets the center color. Every other target, including 0–2 on other
   * items, sets the outer color.
   */
  public static void setColor(ItemStack stack, int colorTarget, int color) {
    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    if (stack.is(ModItems.DISC_STACK.get()) && colorTarget >= 0 && colorTarget <= 2) {
      ListTag colors = tag.getList(STACK_COLORS, Tag.TAG_COMPOUND);
      // Pads the list to three entries so the entry at colorTarget exists before it is written.
      while (colors.size() < 3) {
        colors.add(colorTag(DEFAULT_OUTER_COLOR));
      }
      colors.getCompound(colorTarget).putInt("color", color);
      tag.put(STACK_COLORS, colors);
    } else if (colorTarget == 3) {
      tag.putInt(CENTER_COLOR, color);
    } else {
      tag.putInt(OUTER_COLOR, color);
    }
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
  }

  /**
   * Replaces the whole songs list, re-clamping each entry's settings as it is written.
   */
  private static void writeSongs(CompoundTag tag, List<SongEntry> entries) {
    ListTag list = new ListTag();
    for (SongEntry entry : entries) {
      CompoundTag child = new CompoundTag();
      child.putString(SONG_ID, entry.songId().toString());
      child.putString(TITLE, entry.title());
      child.putString(OWNER, entry.owner());
      child.putDouble(LENGTH_SECONDS, entry.lengthSeconds());
      child.putBoolean(MONO_SOUND, entry.monoSound());
      child.putFloat(VOLUME, clampVolume(entry.volume()));
      child.putInt(ATTENUATION_DISTANCE, clampAttenuationDistance(entry.attenuationDistance()));
      child.putString(SOUND_SOURCE, normalizeSoundSource(entry.soundSource()));
      list.add(child);
    }
    tag.put(SONGS, list);
  }

  /**
   * An entry without an id, or whose id is not a valid UUID, is dropped (UUID.fromString throws
   * IllegalArgumentException on a bad id). A blank title becomes "Uploaded Song", a missing length
   * becomes 185.0, and lengths are floored at 1.0. Missing volume and distance take the passed-in
   * defaults.
   */
  private static Optional<SongEntry> readSong(CompoundTag tag, float defaultVolume, int defaultDistance) {
    if (!tag.contains(SONG_ID)) {
      return Optional.empty();
    }
    try {
      return Optional.of(new SongEntry(UUID.fromString(tag.getString(SONG_ID)),
          tag.getString(TITLE).isBlank() ? "Uploaded Song" : tag.getString(TITLE),
          tag.getString(OWNER),
          tag.contains(LENGTH_SECONDS) ? Math.max(1.0, tag.getDouble(LENGTH_SECONDS)) : 185.0,
          tag.getBoolean(MONO_SOUND),
          tag.contains(VOLUME) ? clampVolume(tag.getFloat(VOLUME)) : defaultVolume,
          tag.contains(ATTENUATION_DISTANCE) ? clampAttenuationDistance(tag.getInt(ATTENUATION_DISTANCE)) : defaultDistance,
          tag.contains(SOUND_SOURCE) ? normalizeSoundSource(tag.getString(SOUND_SOURCE)) : DEFAULT_SOUND_SOURCE));
    } catch (IllegalArgumentException exception) {
      return Optional.empty();
    }
  }

  private static void putSong(CompoundTag tag, SongMetadata song) {
    putSong(tag, song, song.monoSound());
  }

  private static void putSong(CompoundTag tag, SongMetadata song, boolean monoSound) {
    tag.putString(SONG_ID, song.id().toString());
    tag.putString(TITLE, song.title());
    tag.putString(OWNER, song.ownerName());
    // Floors the length at one second, so a length of 0 is stored as 1.0.
    tag.putDouble(LENGTH_SECONDS, Math.max(1.0, song.lengthSeconds()));
    tag.putBoolean(MONO_SOUND, monoSound);
  }

  private static CompoundTag colorTag(int color) {
    CompoundTag tag = new CompoundTag();
    tag.putInt("color", color);
    return tag;
  }

  private static int opaque(int rgb) {
    // Forces full alpha over the low 24 bits, so 0x22D7E8 becomes 0xFF22D7E8.
    return 0xff000000 | (rgb & 0xffffff);
  }

  private static float clampVolume(float volume) {
    // For example, 3.5 becomes 2.0 and -1 becomes 0.0.
    return Math.max(0.0F, Math.min(2.0F, volume));
  }

  private static int clampAttenuationDistance(int distance) {
    // For example, 2 becomes 4 and 5000 becomes 1024.
    return Math.max(MIN_ATTENUATION_DISTANCE, Math.min(MAX_ATTENUATION_DISTANCE, distance));
  }

  /**
   * Uppercases with Locale.ROOT so matching does not depend on the JVM locale, so "music" becomes
   * "MUSIC". Null uses the default, and unknown names make valueOf throw, which also yields the
   * default.
   */
  public static String normalizeSoundSource(String source) {
    try {
      return SoundSource.valueOf(source == null ? DEFAULT_SOUND_SOURCE : source.toUpperCase(Locale.ROOT)).name();
    } catch (IllegalArgumentException exception) {
      return DEFAULT_SOUND_SOURCE;
    }
  }

  /**
   * Parsed, already clamped view of one song. writeSongs turns entries back into compounds.
   */
  public record SongEntry(UUID songId, String title, String owner, double lengthSeconds, boolean monoSound, float volume, int attenuationDistance, String soundSource) {
  }
}
