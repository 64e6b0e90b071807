// Stand-in for NeoForge 21.1: what a payload handler knows about the received payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending ServerPlayer on the server side; the client's own player on the client side. */
    Player player();
}
