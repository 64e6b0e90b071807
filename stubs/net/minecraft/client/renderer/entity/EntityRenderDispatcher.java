// Stand-in for Minecraft 1.21.1: what entity renderers read about the camera.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    /** Host: the camera's orientation; identity unless a test turns it. */
    public final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
