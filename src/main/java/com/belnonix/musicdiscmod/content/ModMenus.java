/*
 * Registers the menu type used by the disc writer screen. MENUS must be attached to the mod bus.
 */
package com.belnonix.musicdiscmod.content;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            BuiltInRegistries.MENU,
            "vaocorpmusicdiscs"
    );

    /**
     * IMenuTypeExtension.create builds a menu type whose factory also receives the extra data
     * buffer sent when the menu opens. DiscWriterMenu::new must accept that buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DiscWriterMenu>> DISC_WRITER =
            MENUS.register("disc_writer", () -> IMenuTypeExtension.create(DiscWriterMenu::new));

    private ModMenus() {
    }
}
