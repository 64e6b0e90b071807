// Stand-in for Minecraft 1.21.1: a kind of particle.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    /**
     * The flag is ignored here, while Minecraft's ParticleType stores it and returns it from
     * getOverrideLimiter.
     */
    protected ParticleType(boolean overrideLimiter) {
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
