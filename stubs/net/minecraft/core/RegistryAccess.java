// Stand-in for Minecraft 1.21.1: the registry access a level or buffer carries (a plain token: BuiltInRegistries is global).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
