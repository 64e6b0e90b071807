// Stand-in for Minecraft 1.21.1: the client's own player; its messages go to the client chat.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.StandInConnection;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        minecraft.addMessage(message, overlay);
    }

    /**
     * Closes the client menu at once and asks the server to close the same menu on its next tick,
     * as the close packet would.
     */
    @Override
    public void closeContainer() {
        AbstractContainerMenu open = containerMenu;
        containerMenu = null;
        ServerPlayer serverPlayer = StandInConnection.clientPlayer;
        if (open != null && serverPlayer != null) {
            int containerId = open.containerId;
            serverPlayer.server.execute(() -> {
                if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
                    serverPlayer.closeContainer();
                }
            });
        }
    }
}
