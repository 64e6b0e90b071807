/*
 * Carries one slice of a song's audio bytes, tagged with the song's UUID, as the song_audio_chunk
 * payload. The codec writes the id and then a length-prefixed byte array.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SongAudioChunkPayload(UUID songId, byte[] bytes) implements CustomPacketPayload {
    public static final Type<SongAudioChunkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "song_audio_chunk"));
    /**
     * 512 × 1024 = 524288 bytes. Senders must split audio into slices no larger than this, because
     * read rejects longer arrays.
     */
    public static final int CHUNK_BYTES = 512 * 1024;
    public static final StreamCodec<RegistryFriendlyByteBuf, SongAudioChunkPayload> STREAM_CODEC = StreamCodec.ofMember(
            SongAudioChunkPayload::write,
            SongAudioChunkPayload::read
    );

    @Override
    public Type<SongAudioChunkPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(songId);
        buffer.writeByteArray(bytes);
    }

    private static SongAudioChunkPayload read(RegistryFriendlyByteBuf buffer) {
        // readByteArray with a limit throws when the encoded length exceeds CHUNK_BYTES, so an
        // oversized chunk fails to decode instead of allocating a buffer of any size.
        return new SongAudioChunkPayload(buffer.readUUID(), buffer.readByteArray(CHUNK_BYTES));
    }
}
