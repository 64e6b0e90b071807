/*
 * Tells a receiver to play a jukebox's tracks from a given point in time. It carries the jukebox
 * position, a center point, elapsed ticks, a sub-level flag and a list of Track entries. write
 * emits the header first, then a count, then each track's seven fields. read mirrors that layout
 * exactly. With two tracks, the bytes are: pos, three doubles, elapsedTicks, flag, the int 2, then
 * fourteen track fields.
 */
package com.belnonix.musicdiscmod.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The tracks list is whatever list the caller passes in. The payload does not copy it on
 * construction.
 */
public record PlayJukeboxSongPayload(BlockPos pos, Vec3 center, List<Track> tracks, long elapsedTicks, boolean sableSublevel) implements CustomPacketPayload {
    public static final Type<PlayJukeboxSongPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "play_jukebox_song"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayJukeboxSongPayload> STREAM_CODEC = StreamCodec.ofMember(
            PlayJukeboxSongPayload::write,
            PlayJukeboxSongPayload::read
    );

    @Override
    public Type<PlayJukeboxSongPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        buffer.writeDouble(center.x);
        buffer.writeDouble(center.y);
        buffer.writeDouble(center.z);
        // A VarLong keeps small tick counts to a few bytes. For example, 1200 ticks takes two
        // bytes.
        buffer.writeVarLong(elapsedTicks);
        buffer.writeBoolean(sableSublevel);
        // The count uses a fixed four-byte int rather than a VarInt. read must use readInt to
        // match.
        buffer.writeInt(tracks.size());
        for (Track track : tracks) {
            buffer.writeUUID(track.songId());
            buffer.writeUtf(track.title());
            buffer.writeFloat(track.volume());
            buffer.writeVarInt(track.attenuationDistance());
            buffer.writeDouble(track.lengthSeconds());
            buffer.writeBoolean(track.monoSound());
            buffer.writeUtf(track.soundSource());
        }
    }

    private static PlayJukeboxSongPayload read(RegistryFriendlyByteBuf buffer) {
        BlockPos pos = buffer.readBlockPos();
        Vec3 center = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        long elapsedTicks = buffer.readVarLong();
        boolean sableSublevel = buffer.readBoolean();
        // If the count is zero or negative, the loop never runs and the result is an empty list.
        int count = buffer.readInt();
        List<Track> tracks = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            tracks.add(new Track(
                    buffer.readUUID(),
                    buffer.readUtf(),
                    buffer.readFloat(),
                    buffer.readVarInt(),
                    buffer.readDouble(),
                    buffer.readBoolean(),
                    buffer.readUtf()
            ));
        }
        return new PlayJukeboxSongPayload(pos, center, tracks, elapsedTicks, sableSublevel);
    }

    /**
     * Holds one track's playback data. lengthSeconds is sent as a double, and soundSource is a
     * name string rather than an enum.
     */
    public record Track(
            UUID songId,
            String title,
            float volume,
            int attenuationDistance,
            double lengthSeconds,
            boolean monoSound,
            String soundSource
    ) {
    }
}
