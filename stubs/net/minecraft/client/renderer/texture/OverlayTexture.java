// Stand-in for Minecraft 1.21.1: packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u = 0, v = 10 packed as v << 16 | u: no hurt or white flash overlay. */
    public static final int NO_OVERLAY = 10 << 16;
}
