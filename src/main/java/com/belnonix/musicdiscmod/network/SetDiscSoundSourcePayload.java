/*
 * Carries a block position, a song index and a sound source name as the set_disc_sound_source
 * payload. The three fields are written and read in that order.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetDiscSoundSourcePayload(BlockPos pos, int songIndex, String soundSource) implements CustomPacketPayload {
    public static final Type<SetDiscSoundSourcePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "set_disc_sound_source"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetDiscSoundSourcePayload> STREAM_CODEC = StreamCodec.ofMember(
            SetDiscSoundSourcePayload::write,
            SetDiscSoundSourcePayload::read
    );

    @Override
    public Type<SetDiscSoundSourcePayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        buffer.writeVarInt(songIndex);
        // The name is sent as a length-prefixed UTF-8 string, and the codec does not check it
        // against any list of sound sources.
        buffer.writeUtf(soundSource);
    }

    private static SetDiscSoundSourcePayload read(RegistryFriendlyByteBuf buffer) {
        // readUtf without an explicit limit uses the buffer's default maximum length, so a longer
        // string fails decoding.
        return new SetDiscSoundSourcePayload(buffer.readBlockPos(), buffer.readVarInt(), buffer.readUtf());
    }
}
