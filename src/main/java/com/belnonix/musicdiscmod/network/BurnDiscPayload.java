/*
 * Carries a request to burn a song onto a disc at a block position. The request includes the
 * song's UUID and its playback settings: mono flag, volume, attenuation distance and sound source
 * name. STREAM_CODEC encodes the fields with write and decodes them with read, which must keep the
 * same field order. TYPE is the channel id under which the payload is registered.
 */
package com.belnonix.musicdiscmod.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BurnDiscPayload(
        BlockPos pos,
        UUID songId,
        boolean monoSound,
        float volume,
        int attenuationDistance,
        String soundSource
) implements CustomPacketPayload {
    public static final Type<BurnDiscPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "burn_disc"));
    /**
     * ofMember wraps the instance write method and the static read method into one codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BurnDiscPayload> STREAM_CODEC = StreamCodec.ofMember(
            BurnDiscPayload::write,
            BurnDiscPayload::read
    );

    @Override
    public Type<BurnDiscPayload> type() {
        return TYPE;
    }

    /**
     * The field order here must match the argument order in read, or every later field decodes
     * wrong.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        buffer.writeUUID(songId);
        buffer.writeBoolean(monoSound);
        buffer.writeFloat(volume);
        // A VarInt uses one byte for values up to 127, so common distances stay small.
        buffer.writeVarInt(attenuationDistance);
        // writeUtf without a limit accepts strings up to the buffer's default maximum length.
        buffer.writeUtf(soundSource);
    }

    private static BurnDiscPayload read(RegistryFriendlyByteBuf buffer) {
        return new BurnDiscPayload(
                buffer.readBlockPos(),
                buffer.readUUID(),
                buffer.readBoolean(),
                buffer.readFloat(),
                buffer.readVarInt(),
                buffer.readUtf()
        );
    }
}
