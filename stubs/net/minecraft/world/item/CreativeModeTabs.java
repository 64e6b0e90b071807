// Stand-in for Minecraft 1.21.1: the vanilla creative tab keys the mod names (registered under "minecraft:").
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("tools_and_utilities"));

    static {
        // Lists only the jukebox, where vanilla's tools tab lists many items.
        BuiltInRegistries.CREATIVE_MODE_TAB.register(TOOLS_AND_UTILITIES.location(), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.tools"))
                .icon(() -> new ItemStack(Items.JUKEBOX))
                .displayItems((parameters, output) -> output.accept(Items.JUKEBOX))
                .build());
    }
}
