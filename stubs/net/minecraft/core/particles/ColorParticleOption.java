// Stand-in for Minecraft 1.21.1: particle options carrying an ARGB colour.
package net.minecraft.core.particles;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        return new ColorParticleOption(type, 0xFF000000 | channel(red) << 16 | channel(green) << 8 | channel(blue));
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255.0F)));
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public float getAlpha() {
        return (color >>> 24 & 0xFF) / 255.0F;
    }

    public float getRed() {
        return (color >> 16 & 0xFF) / 255.0F;
    }

    public float getGreen() {
        return (color >> 8 & 0xFF) / 255.0F;
    }

    public float getBlue() {
        return (color & 0xFF) / 255.0F;
    }

    @Override
    public String toString() {
        return type + String.format("[#%08X]", color);
    }
}
