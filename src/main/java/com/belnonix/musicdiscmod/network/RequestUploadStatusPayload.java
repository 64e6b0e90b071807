/*
 * Defines a custom network payload that carries only a block position, registered as
 * request_upload_status under the vaocorpmusicdiscs namespace. Its stream codec writes and reads
 * that single position.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestUploadStatusPayload(BlockPos pos) implements CustomPacketPayload {
    /**
     * The namespace and path pair identifies this payload on the wire, so it must be unique among
     * the mod's payload types and must match on both sides.
     */
    public static final Type<RequestUploadStatusPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "request_upload_status"));
    /**
     * ofMember joins the instance writer and the static reader into one codec, so read must
     * consume exactly what write produced.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestUploadStatusPayload> STREAM_CODEC = StreamCodec.ofMember(RequestUploadStatusPayload::write, RequestUploadStatusPayload::read);

    @Override
    public Type<RequestUploadStatusPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
    }

    private static RequestUploadStatusPayload read(RegistryFriendlyByteBuf buffer) {
        return new RequestUploadStatusPayload(buffer.readBlockPos());
    }
}
