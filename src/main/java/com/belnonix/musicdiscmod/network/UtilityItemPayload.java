/*
 * Defines a custom packet payload that carries an item resource location and a count. The stream
 * codec writes the location and then the count as a variable-length int, and read must consume
 * them in that same order.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UtilityItemPayload(ResourceLocation itemId, int count) implements CustomPacketPayload {
    public static final Type<UtilityItemPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "utility_item"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UtilityItemPayload> STREAM_CODEC = StreamCodec.ofMember(UtilityItemPayload::write, UtilityItemPayload::read);

    @Override
    public Type<UtilityItemPayload> type() {
        return TYPE;
    }

    /**
     * The field order here must match read below; a mismatch would make the receiver decode the
     * wrong bytes for each field.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeResourceLocation(itemId);
        buffer.writeVarInt(count);
    }

    private static UtilityItemPayload read(RegistryFriendlyByteBuf buffer) {
        return new UtilityItemPayload(buffer.readResourceLocation(), buffer.readVarInt());
    }
}
