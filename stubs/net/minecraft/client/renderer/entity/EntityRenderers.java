// Stand-in for Minecraft 1.21.1: the store of entity renderer providers by entity type.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Host: the provider registered for a type, or null. */
    public static EntityRendererProvider<?> getProvider(EntityType<?> type) {
        return PROVIDERS.get(type);
    }

    /** Host: builds the renderer registered for a type with a fresh context, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T> createRenderer(EntityType<T> type) {
        EntityRendererProvider<T> provider = (EntityRendererProvider<T>) PROVIDERS.get(type);
        return provider == null ? null : provider.create(new EntityRendererProvider.Context(new EntityRenderDispatcher()));
    }
}
