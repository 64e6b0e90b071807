// Stand-in for Minecraft 1.21.1: who runs a command, from where, with which permission; routes feedback to its CommandSource.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, int permissionLevel, String textName, Component displayName) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) {
            source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
