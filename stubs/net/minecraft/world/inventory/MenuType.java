// Stand-in for Minecraft 1.21.1: a registered kind of container menu and how to build it (optionally from the opening buffer).
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
    }

    /** Host: builds the client-side menu from the buffer the server wrote when opening it. */
    public T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        return constructor.create(containerId, playerInventory, extraData);
    }

    @Override
    public String toString() {
        return "MenuType{" + BuiltInRegistries.MENU.getKey(this) + "}";
    }

    /**
     * Builds a menu. NeoForge's IContainerFactory extends this and supplies the buffer-taking create;
     * a plain supplier ignores the buffer.
     */
    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);

        default T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
            return create(containerId, playerInventory);
        }
    }
}
