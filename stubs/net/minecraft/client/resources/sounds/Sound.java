// Stand-in for Minecraft 1.21.1: one playable sound file entry (location and streaming flag).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final ResourceLocation location;
    private final boolean stream;

    /**
     * Only location and stream are kept, while Minecraft's Sound also keeps volume, pitch, weight,
     * type, preload and attenuation distance.
     */
    public Sound(ResourceLocation location, SampledFloat volume, SampledFloat pitch, int weight, Type type,
                 boolean stream, boolean preload, int attenuationDistance) {
        this.location = location;
        this.stream = stream;
    }

    /** The file behind this sound: "ns:sounds/<path>.ogg". */
    public ResourceLocation getPath() {
        return ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }

    public boolean shouldStream() {
        return stream;
    }

    @Override
    public String toString() {
        return "Sound[" + location + "]";
    }

    public enum Type {
        FILE,
        SOUND_EVENT
    }
}
