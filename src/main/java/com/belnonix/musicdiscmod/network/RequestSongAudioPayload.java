/*
 * Asks for the audio of one song, named by its UUID. It is encoded as a single 16-byte UUID.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The record carries no range or offset, only which song is wanted.
 */
public record RequestSongAudioPayload(UUID songId) implements CustomPacketPayload {
    public static final Type<RequestSongAudioPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "request_song_audio"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSongAudioPayload> STREAM_CODEC = StreamCodec.ofMember(
            RequestSongAudioPayload::write,
            RequestSongAudioPayload::read
    );

    @Override
    public Type<RequestSongAudioPayload> type() {
        return TYPE;
    }

    /**
     * Only the UUID is written, and read consumes exactly those 16 bytes.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(songId);
    }

    private static RequestSongAudioPayload read(RegistryFriendlyByteBuf buffer) {
        return new RequestSongAudioPayload(buffer.readUUID());
    }
}
