/*
 * Carries a block position, a song index and a float volume as the set_disc_volume payload. The
 * three fields are written and read in that order.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetDiscVolumePayload(BlockPos pos, int songIndex, float volume) implements CustomPacketPayload {
    public static final Type<SetDiscVolumePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "set_disc_volume"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetDiscVolumePayload> STREAM_CODEC = StreamCodec.ofMember(
            SetDiscVolumePayload::write,
            SetDiscVolumePayload::read
    );

    @Override
    public Type<SetDiscVolumePayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        buffer.writeVarInt(songIndex);
        // The volume is sent as a raw four-byte IEEE float with no clamping here, so values such
        // as 1.5, -1 or NaN arrive unchanged. Any range limit has to be applied outside the codec.
        buffer.writeFloat(volume);
    }

    private static SetDiscVolumePayload read(RegistryFriendlyByteBuf buffer) {
        // Reads in the same order as write: position, then the VarInt index, then the float.
        return new SetDiscVolumePayload(buffer.readBlockPos(), buffer.readVarInt(), buffer.readFloat());
    }
}
