// Stand-in for Minecraft 1.21.1: the text renderer, here only text metrics (6 px per character).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
