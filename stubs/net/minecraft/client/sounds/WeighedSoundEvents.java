// Stand-in for Minecraft 1.21.1: the set of sounds behind one sound event (here only its location).
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final String subtitle;

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    @Override
    public String toString() {
        return "WeighedSoundEvents[" + location + (subtitle == null ? "" : ", " + subtitle) + "]";
    }
}
