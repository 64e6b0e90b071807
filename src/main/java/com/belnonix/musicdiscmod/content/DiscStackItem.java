/*
 * Item for a disc-stack playlist: its tooltip reads the stack's songs through DiscSongData and
 * lists them in order, numbered from 1, only while Shift is held.
 */
package com.belnonix.musicdiscmod.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class DiscStackItem extends Item {
  public DiscStackItem(Properties properties) {
    super(properties);
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    List<DiscSongData.SongEntry> songs = DiscSongData.songs(stack);
    if (songs.isEmpty()) {
      tooltipComponents.add(Component.literal("Empty playlist").withStyle(ChatFormatting.GRAY));
      return;
    }
    if (!hasShiftDown()) {
      tooltipComponents.add(Component.literal("Hold Shift to show playlist").withStyle(ChatFormatting.GRAY));
      return;
    }
    tooltipComponents.add(Component.literal("Playlist").withStyle(ChatFormatting.AQUA));
    for (int index = 0; index < songs.size(); index++) {
      tooltipComponents.add(Component.literal((index + 1) + ". " + songs.get(index).title()).withStyle(ChatFormatting.GRAY));
    }
  }

  // Screen is client-only, so it is looked up reflectively to stay safe on a dedicated server.
  private static boolean hasShiftDown() {
    // Any reflective failure, such as the class or method being absent, yields false, so only the
    // hint is shown. invoke(null) works because the method is static.
    try {
      Class<?> screen = Class.forName("net.minecraft.client.gui.screens.Screen");
      return Boolean.TRUE.equals(screen.getMethod("hasShiftDown").invoke(null));
    } catch (ReflectiveOperationException exception) {
      return false;
    }
  }
}
