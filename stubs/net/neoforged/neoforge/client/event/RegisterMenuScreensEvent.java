// Stand-in for NeoForge 21.1: posted on the mod bus so mods pair menu types with screen constructors.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    private final Map<MenuType<?>, ScreenConstructor<?, ?>> screens;

    /** Host: registrations go into the given map. */
    public RegisterMenuScreensEvent(Map<MenuType<?>, ScreenConstructor<?, ?>> screens) {
        this.screens = screens;
    }

    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType, ScreenConstructor<M, U> constructor) {
        if (screens.putIfAbsent(menuType, constructor) != null) {
            throw new IllegalStateException("Duplicate screen registration for " + menuType);
        }
    }

    /** Builds the screen for a client menu. */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
