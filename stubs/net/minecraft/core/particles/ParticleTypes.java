// Stand-in for Minecraft 1.21.1: the vanilla particle types the mod spawns, registered on class init.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only three of Minecraft's particle types are registered here.
 */
public final class ParticleTypes {
    public static final SimpleParticleType NOTE = register("note", new SimpleParticleType(false));
    public static final SimpleParticleType FIREWORK = register("firework", new SimpleParticleType(false));
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = register("entity_effect", new ParticleType<ColorParticleOption>(false));

    private static <T extends ParticleType<?>> T register(String path, T type) {
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(path), type);
    }
}
