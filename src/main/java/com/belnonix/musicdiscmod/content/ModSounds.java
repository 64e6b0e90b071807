/*
 * Registers variable-range sound events for the disc buddy, the disc writer and the three
 * fixed-song discs. In every case the registry path is also the sound location. SOUND_EVENTS must
 * be attached to the mod bus before any holder is resolved.
 */
package com.belnonix.musicdiscmod.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
            Registries.SOUND_EVENT,
            "vaocorpmusicdiscs"
    );

    /**
     * This is registered inline, but it builds the same event that register("disc_buddy_hurt")
     * would.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DISC_BUDDY_HURT = SOUND_EVENTS.register(
            "disc_buddy_hurt",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "disc_buddy_hurt"))
    );
    public static final DeferredHolder<SoundEvent, SoundEvent> DISC_WRITER_UPLOAD = register("disc_writer_upload");
    public static final DeferredHolder<SoundEvent, SoundEvent> DISC_WRITER_READY = register("disc_writer_ready");
    public static final DeferredHolder<SoundEvent, SoundEvent> DISC_WRITER_BURN = register("disc_writer_burn");
    public static final DeferredHolder<SoundEvent, SoundEvent> DISC_WRITER_COLOR = register("disc_writer_color");

    /**
     * These paths contain a dot, so the ids become, for example,
     * vaocorpmusicdiscs:music_disc.swamp_fever. Sound definitions must use that exact key.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DISC_SWAMP_FEVER = register("music_disc.swamp_fever");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DISC_HOWLS_MOVING_CRAFTSLE = register("music_disc.howls_moving_craftsle");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DISC_LUX_1232321 = register("music_disc.lux_1232321");

    private ModSounds() {
    }

    /**
     * The same path string serves as both the registry name and the event's sound location. This
     * keeps the two identical for every call.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String path) {
        return SOUND_EVENTS.register(path, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", path)));
    }
}
