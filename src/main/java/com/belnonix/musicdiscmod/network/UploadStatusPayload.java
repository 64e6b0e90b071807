/*
 * Reports upload progress as the upload_status payload: the upload UUID, a phase string, the batch
 * position, a percent and the file name, serialized in that order. displayText joins these fields
 * into one status line.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UploadStatusPayload(UUID uploadId, String phase, int batchIndex, int batchTotal, int percent, String fileName) implements CustomPacketPayload {
    public static final Type<UploadStatusPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "upload_status"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UploadStatusPayload> STREAM_CODEC = StreamCodec.ofMember(
            UploadStatusPayload::write,
            UploadStatusPayload::read
    );

    @Override
    public Type<UploadStatusPayload> type() {
        return TYPE;
    }

    /**
     * For example, phase P, index 2, total 5, percent 40 and file a.ogg give "P 2/5 40%: a.ogg". A
     * total of 1 or less drops the counter and gives "P 40%: a.ogg".
     */
    public String displayText() {
        String count = batchTotal > 1 ? batchIndex + "/" + batchTotal + " " : "";
        return phase + " " + count + percent + "%: " + fileName;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(uploadId);
        buffer.writeUtf(phase);
        buffer.writeInt(batchIndex);
        buffer.writeInt(batchTotal);
        // percent is sent as a plain int, and nothing here clamps it to the range 0 to 100.
        buffer.writeInt(percent);
        buffer.writeUtf(fileName);
    }

    private static UploadStatusPayload read(RegistryFriendlyByteBuf buffer) {
        // Reads in write's order: id, phase, index, total, percent, then file name.
        return new UploadStatusPayload(buffer.readUUID(), buffer.readUtf(), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readUtf());
    }
}
