// Stand-in for Minecraft 1.21.1: the vanilla item data components the mod and host use, registered on class init.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<Rarity> RARITY = register("rarity");
    public static final DataComponentType<JukeboxPlayable> JUKEBOX_PLAYABLE = register("jukebox_playable");

    /**
     * Only a name is kept here, while Minecraft's component types also carry the persistent and
     * network codecs its builder sets.
     */
    private static <T> DataComponentType<T> register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(id, new DataComponentType<>(id.toString()));
    }
}
