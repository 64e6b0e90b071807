/*
 * Describes one upload as the upload_start payload. It holds the upload UUID, the writer block
 * position, the file name, the private and mono flags, the initial volume, the total size and the
 * upload's place in a batch. The codec writes the nine fields in declaration order and read
 * rebuilds them in the same order, so adding a field means changing both methods at the same
 * position.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UploadStartPayload(
        UUID uploadId,
        BlockPos writerPos,
        String fileName,
        boolean privateSong,
        boolean monoSound,
        float initialVolume,
        long totalBytes,
        int batchIndex,
        int batchTotal
) implements CustomPacketPayload {
    public static final Type<UploadStartPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "upload_start"));
    /**
     * 1024 × 1024 × 1024 = 1073741824 bytes, computed as a long to match the long totalBytes
     * field. At 131072 bytes per upload chunk, this size spans 8192 chunks.
     */
    public static final long MAX_UPLOAD_BYTES = 1024L * 1024L * 1024L;
    public static final StreamCodec<RegistryFriendlyByteBuf, UploadStartPayload> STREAM_CODEC = StreamCodec.ofMember(
            UploadStartPayload::write,
            UploadStartPayload::read
    );

    @Override
    public Type<UploadStartPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(uploadId);
        buffer.writeBlockPos(writerPos);
        buffer.writeUtf(fileName);
        buffer.writeBoolean(privateSong);
        buffer.writeBoolean(monoSound);
        buffer.writeFloat(initialVolume);
        // The size is sent as a full eight-byte long, and the codec does not compare it with
        // MAX_UPLOAD_BYTES.
        buffer.writeLong(totalBytes);
        // batchIndex and batchTotal are fixed four-byte ints, for example 2 and 5 for one file of
        // a five-file batch.
        buffer.writeInt(batchIndex);
        buffer.writeInt(batchTotal);
    }

    private static UploadStartPayload read(RegistryFriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, so each read call lines up with the matching
        // write above.
        return new UploadStartPayload(
                buffer.readUUID(),
                buffer.readBlockPos(),
                buffer.readUtf(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readFloat(),
                buffer.readLong(),
                buffer.readInt(),
                buffer.readInt()
        );
    }
}
