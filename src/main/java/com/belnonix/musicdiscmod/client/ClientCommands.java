/*
 * Registers a client-side command, /vaocorp mutediscs <true|false>, which sets the local mute flag
 * for the custom discs and confirms the change in chat; the server is not involved.
 */
package com.belnonix.musicdiscmod.client;

import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

public final class ClientCommands {
    private ClientCommands() {
    }

    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("vaocorp")
                .then(Commands.literal("mutediscs")
                        .then(Commands.argument("muted", BoolArgumentType.bool())
                                .executes(context -> {
                                    boolean muted = BoolArgumentType.getBool(context, "muted");
                                    ClientDiscMute.setMuted(muted);
                                    context.getSource().sendSuccess(() -> Component.literal("VaoCorp custom discs " + (muted ? "muted." : "unmuted.")), false);
                                    // Brigadier treats the returned count of 1 as one successful
                                    // execution.
                                    return 1;
                                }))));
    }
}
