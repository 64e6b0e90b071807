// Stand-in for Minecraft 1.21.1: math helpers.
package net.minecraft.util;

public final class Mth {
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    // Hue, saturation and value in 0..1; returns 0xRRGGBB.
    public static int hsvToRgb(float hue, float saturation, float value) {
        // Wraps hue into 0..1 before scaling, so -0.25 gives scaled 4.5 and sector 4; vanilla Mth
        // does not wrap the hue first.
        float scaled = (hue - (float) Math.floor(hue)) * 6.0F;
        int sector = (int) scaled % 6;
        float fraction = scaled - (int) scaled;
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - fraction * saturation);
        float t = value * (1.0F - (1.0F - fraction) * saturation);
        float red;
        float green;
        float blue;
        switch (sector) {
            case 0 -> { red = value; green = t; blue = p; }
            case 1 -> { red = q; green = value; blue = p; }
            case 2 -> { red = p; green = value; blue = t; }
            case 3 -> { red = p; green = q; blue = value; }
            case 4 -> { red = t; green = p; blue = value; }
            default -> { red = value; green = p; blue = q; }
        }
        return channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    private static int channel(float component) {
        return clamp((int) (component * 255.0F), 0, 255);
    }
}
