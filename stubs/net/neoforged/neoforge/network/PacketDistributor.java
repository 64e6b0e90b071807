// Stand-in for NeoForge 21.1: sends payloads across the stand-in connection.
package net.neoforged.neoforge.network;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class PacketDistributor {
    /** From the client to the server; the handler sees the client's ServerPlayer. */
    public static void sendToServer(CustomPacketPayload payload) {
        StandInConnection.toServer(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        StandInConnection.toPlayer(player, payload);
    }

    /** To every player of the level within the radius of the point, except the excluded one (may be null). */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload) {
        Vec3 point = new Vec3(x, y, z);
        for (ServerPlayer player : List.copyOf(level.players())) {
            if (player != excluded && player.position().distanceToSqr(point) < radius * radius) {
                StandInConnection.toPlayer(player, payload);
            }
        }
    }
}
