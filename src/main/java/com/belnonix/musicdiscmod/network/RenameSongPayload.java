/*
 * Asks to give the song with this UUID a new title. The title is written without a limit but read
 * with an 80-character cap.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Nothing here trims or validates the title; the record stores it as given.
 */
public record RenameSongPayload(UUID songId, String title) implements CustomPacketPayload {
    public static final Type<RenameSongPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "rename_song"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RenameSongPayload> STREAM_CODEC = StreamCodec.ofMember(
            RenameSongPayload::write,
            RenameSongPayload::read
    );

    @Override
    public Type<RenameSongPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(songId);
        buffer.writeUtf(title);
    }

    private static RenameSongPayload read(RegistryFriendlyByteBuf buffer) {
        // readUtf(80) rejects a title longer than 80 characters, so the decode fails for such a
        // payload.
        return new RenameSongPayload(buffer.readUUID(), buffer.readUtf(80));
    }
}
