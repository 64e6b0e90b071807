/*
 * Carries a song UUID, a title and a total byte count as the song_audio_start payload. The three
 * fields are written and read in that order.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SongAudioStartPayload(UUID songId, String title, long totalBytes) implements CustomPacketPayload {
    public static final Type<SongAudioStartPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "song_audio_start"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SongAudioStartPayload> STREAM_CODEC = StreamCodec.ofMember(
            SongAudioStartPayload::write,
            SongAudioStartPayload::read
    );

    @Override
    public Type<SongAudioStartPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(songId);
        buffer.writeUtf(title);
        // totalBytes is a fixed eight-byte long, so sizes beyond int range fit. At 524288 bytes
        // per audio chunk, a total of 10485760 bytes spans 20 chunk payloads.
        buffer.writeLong(totalBytes);
    }

    private static SongAudioStartPayload read(RegistryFriendlyByteBuf buffer) {
        // Reads id, title and size in the order write produced them.
        return new SongAudioStartPayload(buffer.readUUID(), buffer.readUtf(), buffer.readLong());
    }
}
