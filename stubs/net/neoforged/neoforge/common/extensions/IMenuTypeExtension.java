// Stand-in for NeoForge 21.1: the MenuType extension; create(...) makes a menu type whose client menu is built from the opening buffer.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    static <M extends AbstractContainerMenu> MenuType<M> create(IContainerFactory<M> factory) {
        return new MenuType<>(factory, FeatureFlags.DEFAULT_FLAGS);
    }
}
