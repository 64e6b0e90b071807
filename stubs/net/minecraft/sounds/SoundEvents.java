// Stand-in for Minecraft 1.21.1: the vanilla sound events the mod names, registered on class init.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = registerHolder("block.note_block.chime");
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = registerHolder("block.note_block.bit");

    private static Holder<SoundEvent> registerHolder(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return Holder.direct(BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id)));
    }
}
