/*
 * Carries a block position plus two ints, target and color, as the set_disc_color payload. The
 * codec writes position, target and color in that order.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetDiscColorPayload(BlockPos pos, int target, int color) implements CustomPacketPayload {
    public static final Type<SetDiscColorPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "set_disc_color"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetDiscColorPayload> STREAM_CODEC = StreamCodec.ofMember(
            SetDiscColorPayload::write,
            SetDiscColorPayload::read
    );

    @Override
    public Type<SetDiscColorPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        // Unlike the VarInt fields in sibling payloads, target and color use fixed four-byte ints,
        // so a value with the high bit set, such as 0xFF00FF00, costs four bytes instead of the
        // five a VarInt would need.
        buffer.writeInt(target);
        buffer.writeInt(color);
    }

    private static SetDiscColorPayload read(RegistryFriendlyByteBuf buffer) {
        // Reads position, target and color in the same order that write emitted them.
        return new SetDiscColorPayload(buffer.readBlockPos(), buffer.readInt(), buffer.readInt());
    }
}
