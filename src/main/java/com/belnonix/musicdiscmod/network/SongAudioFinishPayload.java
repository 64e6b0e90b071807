/*
 * Carries only a song UUID as the song_audio_finish payload. Its one field is the same kind of id
 * that the song audio start and chunk payloads carry, so a receiver can match them up.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SongAudioFinishPayload(UUID songId) implements CustomPacketPayload {
    public static final Type<SongAudioFinishPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "song_audio_finish"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SongAudioFinishPayload> STREAM_CODEC = StreamCodec.ofMember(
            SongAudioFinishPayload::write,
            SongAudioFinishPayload::read
    );

    @Override
    public Type<SongAudioFinishPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        // writeUUID sends the UUID as two longs, so this payload always has the same sixteen-byte
        // body.
        buffer.writeUUID(songId);
    }

    private static SongAudioFinishPayload read(RegistryFriendlyByteBuf buffer) {
        return new SongAudioFinishPayload(buffer.readUUID());
    }
}
