// Stand-in for NeoForge 21.1: a lazy reference to a registry entry, resolved from the registry once it is filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private volatile T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /** The registered value; throws while the registry event has not registered it yet. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        T resolved = value;
        if (resolved == null) {
            // This stub resolves only through the built-in registries, so a key for a data-driven
            // registry never resolves and always throws. NeoForge binds the holder for any
            // registry instead.
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.registry());
            resolved = registry == null ? null : (T) registry.get(key.location());
            if (resolved == null) {
                throw new NullPointerException("Trying to access unbound value: " + key);
            }
            value = resolved;
        }
        return resolved;
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof DeferredHolder<?, ?> holder && key.equals(holder.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
