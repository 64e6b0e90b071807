// Stand-in for Minecraft 1.21.1: a sound id with an optional fixed hearing range.
package net.minecraft.sounds;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;
    private final Optional<Float> fixedRange;

    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    /**
     * Only factory here, so fixedRange is always empty; vanilla also has createFixedRangeEvent for
     * a set hearing range.
     */
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, Optional.empty());
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof SoundEvent event
                && location.equals(event.location) && fixedRange.equals(event.fixedRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(location, fixedRange);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
