/*
 * Carries a block position and a boolean named sableSublevel as the stop_jukebox_song payload. The
 * two fields are written and read in that order.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StopJukeboxSongPayload(BlockPos pos, boolean sableSublevel) implements CustomPacketPayload {
    public static final Type<StopJukeboxSongPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "vaocorpmusicdiscs",
            "stop_jukebox_song"
    ));
    public static final StreamCodec<RegistryFriendlyByteBuf, StopJukeboxSongPayload> STREAM_CODEC = StreamCodec.ofMember(
            StopJukeboxSongPayload::write,
            StopJukeboxSongPayload::read
    );

    @Override
    public Type<StopJukeboxSongPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        // The flag takes one byte after the position. The codec gives it no meaning, so what it
        // means is set entirely by the code that sends and handles the payload.
        buffer.writeBoolean(sableSublevel);
    }

    private static StopJukeboxSongPayload read(RegistryFriendlyByteBuf buffer) {
        // Reads the position first and then the flag, matching write.
        return new StopJukeboxSongPayload(buffer.readBlockPos(), buffer.readBoolean());
    }
}
