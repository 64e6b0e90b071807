// Stand-in for Minecraft 1.21.1: a registry of values by id, in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A concrete class here, where Minecraft's Registry is an interface backed by MappedRegistry.
 * Nothing ever freezes these registries, so register works at any time, while Minecraft throws on
 * writes to a frozen registry.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idByValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        if (idByValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id + " and " + idByValue.get(value));
        }
        byId.put(id, value);
        idByValue.put(value, id);
        return value;
    }

    public synchronized T get(ResourceLocation id) {
        return byId.get(id);
    }

    public synchronized ResourceLocation getKey(T value) {
        return idByValue.get(value);
    }

    public synchronized Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    public synchronized Stream<T> stream() {
        return java.util.List.copyOf(byId.values()).stream();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return java.util.List.copyOf(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
