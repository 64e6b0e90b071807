/*
 * Reports the world-space center of an observed jukebox together with its block position and a
 * sub-level identity string. The center goes as three raw doubles rather than a Vec3 codec. read
 * rebuilds the Vec3 from them in x, y, z order.
 */
package com.belnonix.musicdiscmod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The center is separate from pos, so it can be any point, not just the block's middle.
 */
public record ObservedJukeboxCenterPayload(BlockPos pos, Vec3 center, String subLevelIdentity) implements CustomPacketPayload {
    public static final Type<ObservedJukeboxCenterPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "observed_jukebox_center"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ObservedJukeboxCenterPayload> STREAM_CODEC = StreamCodec.ofMember(
            ObservedJukeboxCenterPayload::write,
            ObservedJukeboxCenterPayload::read
    );

    @Override
    public Type<ObservedJukeboxCenterPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        // The full double precision is kept, so no fractional offset is lost.
        buffer.writeDouble(center.x);
        buffer.writeDouble(center.y);
        buffer.writeDouble(center.z);
        // The identity string comes last. It is written and read without a length limit beyond the
        // buffer default.
        buffer.writeUtf(subLevelIdentity);
    }

    private static ObservedJukeboxCenterPayload read(RegistryFriendlyByteBuf buffer) {
        return new ObservedJukeboxCenterPayload(
                buffer.readBlockPos(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readUtf()
        );
    }
}
