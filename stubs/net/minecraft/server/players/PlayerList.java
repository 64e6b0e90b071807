// Stand-in for Minecraft 1.21.1: the players on a server.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /**
     * Ignores the server here; vanilla PlayerList stores it for its player handling.
     */
    public PlayerList(MinecraftServer server) {
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Host: a player joins. */
    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    /** Host: a player leaves. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }
}
