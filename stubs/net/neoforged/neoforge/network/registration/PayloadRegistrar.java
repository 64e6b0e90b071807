// Stand-in for NeoForge 21.1: registers payload types with their codec and handler on the stand-in connection.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.StandInConnection;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final HandlerThread thread;

    /**
     * The version string is ignored in this stub, unlike NeoForge, which records it so that a
     * connection whose payload versions do not match is refused.
     */
    public PayloadRegistrar(String version) {
        this(HandlerThread.MAIN);
    }

    private PayloadRegistrar(HandlerThread thread) {
        this.thread = thread;
    }

    /** A registrar whose handlers run on the given thread. */
    public PayloadRegistrar executesOn(HandlerThread thread) {
        return new PayloadRegistrar(thread);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        StandInConnection.register(true, type, codec, handler, thread);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        StandInConnection.register(false, type, codec, handler, thread);
        return this;
    }
}
