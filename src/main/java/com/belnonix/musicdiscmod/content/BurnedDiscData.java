/*
 * Static pass-through in which every createDisc overload forwards its arguments unchanged to the
 * matching DiscSongData.createDisc and returns that result.
 */
package com.belnonix.musicdiscmod.content;

import com.belnonix.musicdiscmod.storage.SongMetadata;

import net.minecraft.world.item.ItemStack;

public final class BurnedDiscData {
  /**
   * The private constructor prevents instances of this class.
   */
  private BurnedDiscData() {
  }

  public static ItemStack createDisc(SongMetadata song) {
    return DiscSongData.createDisc(song);
  }

  public static ItemStack createDisc(SongMetadata song, ItemStack source) {
    return DiscSongData.createDisc(song, source);
  }

  public static ItemStack createDisc(SongMetadata song, ItemStack source, boolean monoSound) {
    return DiscSongData.createDisc(song, source, monoSound);
  }
}
