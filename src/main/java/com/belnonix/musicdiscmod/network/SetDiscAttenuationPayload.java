/*
 * Carries a block position, a song index and a distance as one set_disc_attenuation payload. The
 * codec writes the three fields in that order and reads them back in the same order.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetDiscAttenuationPayload(BlockPos pos, int songIndex, int distance) implements CustomPacketPayload {
    public static final Type<SetDiscAttenuationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "set_disc_attenuation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetDiscAttenuationPayload> STREAM_CODEC = StreamCodec.ofMember(
            SetDiscAttenuationPayload::write,
            SetDiscAttenuationPayload::read
    );

    @Override
    public Type<SetDiscAttenuationPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        // Both ints are sent as VarInts, so small non-negative values such as index 3 or distance
        // 64 take one byte each, while any negative value takes five.
        buffer.writeVarInt(songIndex);
        buffer.writeVarInt(distance);
    }

    private static SetDiscAttenuationPayload read(RegistryFriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the two readVarInt calls fill
        // songIndex and then distance, matching write.
        return new SetDiscAttenuationPayload(buffer.readBlockPos(), buffer.readVarInt(), buffer.readVarInt());
    }
}
