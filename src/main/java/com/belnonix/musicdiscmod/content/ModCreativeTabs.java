/*
 * Registers one creative-mode tab under the vaocorpmusicdiscs namespace and adds the three
 * fixed-song discs to the vanilla Tools and Utilities tab. CREATIVE_MODE_TABS must be attached to
 * the mod event bus for MUSIC_DISC_TAB to resolve. addToVanillaTabs must be subscribed to
 * BuildCreativeModeTabContentsEvent to have any effect.
 */
package com.belnonix.musicdiscmod.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "vaocorpmusicdiscs"
    );

    /**
     * The builder runs inside the supplier when the register fires. The icon is a further
     * supplier, so BLANK_CD.get() is only called once the icon is needed, after items exist.
     * withTabsBefore puts this tab after Tools and Utilities in the tab order.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MUSIC_DISC_TAB = CREATIVE_MODE_TABS.register(
            "music_disc_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.vaocorpmusicdiscs"))
                    .withTabsBefore(CreativeModeTabs.TOOLS_AND_UTILITIES)
                    .icon(() -> ModItems.BLANK_CD.get().getDefaultInstance())
                    .displayItems((ignored, output) -> {
                        // Entries show in this accept order. The three song discs are also added
                        // by addToVanillaTabs, so each of them appears in two tabs.
                        output.accept(ModItems.DISC_WRITER);
                        output.accept(ModItems.BLANK_CD);
                        output.accept(ModItems.BURNED_CD);
                        output.accept(ModItems.DISC_STACK);
                        output.accept(ModItems.MUSIC_DISC_SWAMP_FEVER);
                        output.accept(ModItems.MUSIC_DISC_HOWLS_MOVING_CRAFTSLE);
                        output.accept(ModItems.MUSIC_DISC_LUX_1232321);
                        output.accept(ModItems.DISC_BUDDY_SPAWN_EGG);
                    })
                    .build()
    );

    private ModCreativeTabs() {
    }

    public static void addToVanillaTabs(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab. Only the Tools and Utilities tab receives these discs; all
        // other tabs pass through unchanged.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.MUSIC_DISC_SWAMP_FEVER);
            event.accept(ModItems.MUSIC_DISC_HOWLS_MOVING_CRAFTSLE);
            event.accept(ModItems.MUSIC_DISC_LUX_1232321);
        }
    }
}
