// Stand-in for Minecraft 1.21.1: whatever receives a command's feedback (a player, the console, the client chat).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();
}
