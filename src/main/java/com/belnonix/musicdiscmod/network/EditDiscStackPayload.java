/*
 * Describes an edit to a disc stack at a block position. The edit is a move from fromIndex to
 * toIndex, or a removal when remove is true. Fields are written and read in the same fixed order.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Both indices are sent even for a removal; what each index means is left to the handler.
 */
public record EditDiscStackPayload(BlockPos pos, int fromIndex, int toIndex, boolean remove) implements CustomPacketPayload {
    public static final Type<EditDiscStackPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "edit_disc_stack"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EditDiscStackPayload> STREAM_CODEC = StreamCodec.ofMember(
            EditDiscStackPayload::write,
            EditDiscStackPayload::read
    );

    @Override
    public Type<EditDiscStackPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        // writeInt uses a fixed four bytes, so any int, including negative values, round-trips
        // unchanged.
        buffer.writeInt(fromIndex);
        buffer.writeInt(toIndex);
        buffer.writeBoolean(remove);
    }

    private static EditDiscStackPayload read(RegistryFriendlyByteBuf buffer) {
        return new EditDiscStackPayload(
                buffer.readBlockPos(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readBoolean()
        );
    }
}
