/*
 * Carries only an upload UUID as the upload_finish payload. Its one field is the same kind of key
 * that the upload start and chunk payloads carry, so a receiver can tie the three together.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UploadFinishPayload(UUID uploadId) implements CustomPacketPayload {
    public static final Type<UploadFinishPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "upload_finish"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UploadFinishPayload> STREAM_CODEC = StreamCodec.ofMember(
            UploadFinishPayload::write,
            UploadFinishPayload::read
    );

    @Override
    public Type<UploadFinishPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        // The body is sixteen bytes, the UUID's two longs.
        buffer.writeUUID(uploadId);
    }

    private static UploadFinishPayload read(RegistryFriendlyByteBuf buffer) {
        return new UploadFinishPayload(buffer.readUUID());
    }
}
