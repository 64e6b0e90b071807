// Stand-in for Minecraft 1.21.1: who runs a command, from where, with which permission; routes feedback to its CommandSource.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    public CommandSourceStack(CommandSource source, Vec3 worldPosition, int permissionLevel, String textName, Component displayName) {
        this.source = source;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(message.get());
        }
    }
}
