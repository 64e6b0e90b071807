// Stand-in for Minecraft 1.21.1: what a particle spawn carries (its type and any options).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
