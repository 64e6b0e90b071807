/*
 * Carries one song UUID that names a song to delete. It is encoded as 16 bytes with no other
 * fields.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The record holds only the id. Any check that the song exists happens wherever the payload is
 * handled.
 */
public record DeleteSongPayload(UUID songId) implements CustomPacketPayload {
    public static final Type<DeleteSongPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "delete_song"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteSongPayload> STREAM_CODEC = StreamCodec.ofMember(
            DeleteSongPayload::write,
            DeleteSongPayload::read
    );

    @Override
    public Type<DeleteSongPayload> type() {
        return TYPE;
    }

    /**
     * Exactly the 16-byte UUID is written, which read consumes in full.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(songId);
    }

    private static DeleteSongPayload read(RegistryFriendlyByteBuf buffer) {
        return new DeleteSongPayload(buffer.readUUID());
    }
}
