// Stand-in for Minecraft 1.21.1: the game window, here a fixed-size handle with no real window behind it.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(long handle, int guiScaledWidth, int guiScaledHeight) {
        this.handle = handle;
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public long getWindow() {
        return handle;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
