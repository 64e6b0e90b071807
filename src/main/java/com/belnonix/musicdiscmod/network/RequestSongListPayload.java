/*
 * A request for the song list that carries no data, so only the channel id TYPE identifies it.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestSongListPayload() implements CustomPacketPayload {
    public static final Type<RequestSongListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "request_song_list"));
    /**
     * StreamCodec.unit writes no bytes. On decode it always returns this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSongListPayload> STREAM_CODEC = StreamCodec.unit(new RequestSongListPayload());

    @Override
    public Type<RequestSongListPayload> type() {
        return TYPE;
    }
}
