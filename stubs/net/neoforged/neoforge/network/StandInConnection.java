// Stand-in for NeoForge 21.1: the in-JVM link between the one client and the server (payload registry, delivery, records).
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.HandlerThread;

public final class StandInConnection {
    /** The ServerPlayer whose client is Minecraft.getInstance(); null on a dedicated server. */
    public static volatile ServerPlayer clientPlayer;
    /** The client end, installed by the client start; null on a dedicated server. */
    public static volatile ClientEndpoint client;

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<UUID, List<CustomPacketPayload>> SENT_TO_PLAYER = new ConcurrentHashMap<>();
    private static final List<CustomPacketPayload> SENT_TO_SERVER = Collections.synchronizedList(new ArrayList<>());

    /** The client side of the link: its player and its main-thread queue. */
    public interface ClientEndpoint {
        Player player();

        void execute(Runnable task);
    }

    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, HandlerThread thread) {
    }

    /** Called by PayloadRegistrar. */
    public static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, HandlerThread thread) {
        Map<ResourceLocation, Registration<?>> target = toServer ? TO_SERVER : TO_CLIENT;
        if (target.putIfAbsent(type.id(), new Registration<>(type, codec, handler, thread)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered " + (toServer ? "to the server" : "to the client"));
        }
    }

    /** Ids of the payload types registered to go to the server. */
    public static List<ResourceLocation> serverboundTypes() {
        synchronized (TO_SERVER) {
            return List.copyOf(TO_SERVER.keySet());
        }
    }

    /** Ids of the payload types registered to go to the client. */
    public static List<ResourceLocation> clientboundTypes() {
        synchronized (TO_CLIENT) {
            return List.copyOf(TO_CLIENT.keySet());
        }
    }

    /** Every payload sent to this player, in order (the live list). */
    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return SENT_TO_PLAYER.computeIfAbsent(player.getUUID(), ignored -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Every payload the client sent to the server, in order (the live list). */
    public static List<CustomPacketPayload> sentToServer() {
        return SENT_TO_SERVER;
    }

    /** From the client to its ServerPlayer on the server. */
    static void toServer(CustomPacketPayload payload) {
        ServerPlayer sender = clientPlayer;
        if (sender == null) {
            throw new IllegalStateException("No client is connected to send " + payload.type().id());
        }
        SENT_TO_SERVER.add(payload);
        deliver(TO_SERVER, payload, sender.serverLevel().registryAccess(), () -> sender, sender.server::execute);
    }

    /** From the server to one player: recorded, and handled by the client when it is that player's. */
    static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        sentTo(player).add(payload);
        ClientEndpoint endpoint = client;
        if (endpoint == null || player != clientPlayer) {
            return;
        }
        deliver(TO_CLIENT, payload, player.serverLevel().registryAccess(), endpoint::player, endpoint::execute);
    }

    private interface MainThread {
        void execute(Runnable task);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, Registration<?>> registry,
            CustomPacketPayload payload, RegistryAccess access, IPayloadContext context, MainThread mainThread) {
        ResourceLocation id = payload.type().id();
        Registration<T> registration = (Registration<T>) registry.get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload " + id + " is not registered for this direction");
        }
        // Through the wire format: encode with the registered codec, decode a fresh copy.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        Runnable handle = () -> registration.handler().handle(received, context);
        if (registration.thread() == HandlerThread.NETWORK) {
            handle.run();
        } else {
            mainThread.execute(handle);
        }
    }
}
