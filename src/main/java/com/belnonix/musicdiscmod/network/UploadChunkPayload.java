/*
 * Carries one slice of uploaded file bytes, tagged with an upload UUID, as the upload_chunk
 * payload. The codec writes the id and then a length-prefixed byte array.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UploadChunkPayload(UUID uploadId, byte[] bytes) implements CustomPacketPayload {
    public static final Type<UploadChunkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "upload_chunk"));
    /**
     * 128 × 1024 = 131072 bytes, a quarter of the song audio chunk size, so a 1048576-byte file
     * needs 8 chunks.
     */
    public static final int CHUNK_BYTES = 128 * 1024;
    public static final StreamCodec<RegistryFriendlyByteBuf, UploadChunkPayload> STREAM_CODEC = StreamCodec.ofMember(
            UploadChunkPayload::write,
            UploadChunkPayload::read
    );

    @Override
    public Type<UploadChunkPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(uploadId);
        buffer.writeByteArray(bytes);
    }

    private static UploadChunkPayload read(RegistryFriendlyByteBuf buffer) {
        // Arrays longer than CHUNK_BYTES fail to decode, so senders must slice at or below this
        // size.
        return new UploadChunkPayload(buffer.readUUID(), buffer.readByteArray(CHUNK_BYTES));
    }
}
