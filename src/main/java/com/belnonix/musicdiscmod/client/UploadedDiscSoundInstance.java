/*
 * Streams a song from an Ogg file on disk as a client sound, and recomputes its volume from the
 * player's distance on every tick. The constructor clamps its inputs, places the sound and
 * computes the first volume. It may also attach a moving-sound delegate whose classes are found by
 * reflection. resolve then gives the sound engine a streamed Sound, and getStream opens and
 * decodes the file off the main thread and skips ahead to the start offset. Callers move the sound
 * through setCenter or setPositions and end it with markStopped, while tick and rangeMultiplier
 * read the shared center field.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.MusicDiscMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.world.phys.Vec3;

public final class UploadedDiscSoundInstance extends AbstractTickableSoundInstance {
    /**
     * These are falloff breakpoints as fractions of attenuationDistance. Volume is full up to 75%,
     * drops linearly to half by 85%, then drops linearly to silence at 100%.
     */
    private static final double FULL_VOLUME_FRACTION = 0.75;
    private static final double HALF_VOLUME_FRACTION = 0.85;

    private final Path oggPath;
    private final int attenuationDistance;
    private final float baseVolume;
    private final int startOffsetTicks;
    private final boolean monoSound;
    /**
     * True when a sub-level object was passed in. rangeMultiplier then applies none of its own
     * distance falloff and returns 1 whenever a player exists.
     */
    private final boolean sableDriven;
    /**
     * center drives the distance falloff, while soundPosition is where the sound is placed when it
     * isn't mono.
     */
    private Vec3 center;
    private Vec3 soundPosition;

    public UploadedDiscSoundInstance(Path oggPath, Vec3 center, float baseVolume, int attenuationDistance, int startOffsetTicks, boolean monoSound) {
        // In this short form the falloff center doubles as the sound position, no sub-level is
        // attached, and the category is RECORDS.
        this(oggPath, center, center, null, baseVolume, attenuationDistance, startOffsetTicks, monoSound, SoundSource.RECORDS.name());
    }

    public UploadedDiscSoundInstance(
            Path oggPath,
            Vec3 center,
            Vec3 soundPosition,
            Object sableSubLevel,
            float baseVolume,
            int attenuationDistance,
            int startOffsetTicks,
            boolean monoSound,
            String soundSourceName) {
        // Vanilla attenuation is disabled; the distance falloff is applied in rangeMultiplier().
        super(SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "uploaded_disc_stream")), soundSource(soundSourceName), SoundInstance.createUnseededRandom());
        this.oggPath = oggPath;
        // The range is kept at least 1 block, the base volume is held to 0..2, and a negative
        // start offset becomes 0.
        this.attenuationDistance = Math.max(1, attenuationDistance);
        this.baseVolume = Math.max(0.0F, Math.min(2.0F, baseVolume));
        this.startOffsetTicks = Math.max(0, startOffsetTicks);
        this.monoSound = monoSound;
        this.sableDriven = sableSubLevel != null;
        this.pitch = 1.0F;
        this.center = center;
        this.soundPosition = soundPosition;
        // Position and volume are set before the first tick. canStartSilent lets the sound start
        // even if this first volume is 0.
        setSoundPosition();
        this.volume = this.baseVolume * rangeMultiplier();
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.looping = false;
        // A mono sound is relative to the listener and sits at 0,0,0, so it plays at the listener
        // rather than at a world position.
        this.relative = this.monoSound;
        // This runs last so the delegate receives a fully set-up sound.
        attachSableDelegate(sableSubLevel);
    }

    /**
     * Maps a category name case-insensitively, so "music" gives MUSIC. A null name gives RECORDS.
     * A name matching no SoundSource throws IllegalArgumentException, which also falls back to
     * RECORDS.
     */
    private static SoundSource soundSource(String soundSourceName) {
        try {
            return SoundSource.valueOf(soundSourceName == null ? SoundSource.RECORDS.name() : soundSourceName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return SoundSource.RECORDS;
        }
    }

    @Override
    public void tick() {
        // Recomputing each tick makes the volume follow the player. Walking past
        // attenuationDistance drops it to 0 without stopping the stream.
        this.volume = this.baseVolume * rangeMultiplier();
    }

    @Override
    public boolean canPlaySound() {
        // The sound stays playable until markStopped calls stop(). Distance alone only silences it
        // and never ends it.
        return !this.isStopped();
    }

    public void markStopped() {
        this.stop();
    }

    /**
     * Only the falloff center moves; soundPosition keeps its value, but x/y/z are applied again.
     */
    public void setCenter(Vec3 center) {
        this.center = center;
        setSoundPosition();
    }

    public void setPositions(Vec3 center, Vec3 soundPosition) {
        this.center = center;
        this.soundPosition = soundPosition;
        setSoundPosition();
    }

    public void updateMovingPosition(Vec3 center, Vec3 soundPosition) {
        setPositions(center, soundPosition);
    }

    private void setSoundPosition() {
        // Mono sounds stay at the origin whatever positions are given, since they are relative to
        // the listener.
        if (this.monoSound) {
            this.x = 0.0D;
            this.y = 0.0D;
            this.z = 0.0D;
        } else {
            this.x = this.soundPosition.x;
            this.y = this.soundPosition.y;
            this.z = this.soundPosition.z;
        }
    }

    private void attachSableDelegate(Object sableSubLevel) {
        // No delegate is attached for mono sounds or when there is no sub-level. Every outcome,
        // failure included, is only logged, and playback goes on either way.
        if (this.monoSound || sableSubLevel == null) {
            MusicDiscMod.LOGGER.info("Uploaded disc stream Sable delegate skipped: mono={}, sableSubLevelPresent={}, center={}, soundPosition={}", this.monoSound, sableSubLevel != null, this.center, this.soundPosition);
            return;
        }
        try {
            MusicDiscMod.LOGGER.info("Uploaded disc stream attempting Sable delegate: mono={}, center={}, soundPosition={}, subLevel={}", this.monoSound, this.center, this.soundPosition, sableSubLevelIdentity(sableSubLevel));
            // The classes are looked up by name, so an absent class shows up as
            // ClassNotFoundException or LinkageError and is caught below.
            Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            if (!subLevelClass.isInstance(sableSubLevel)) {
                MusicDiscMod.LOGGER.info("Uploaded disc stream Sable delegate skipped: object {} is not a Sable SubLevel", sableSubLevelIdentity(sableSubLevel));
                return;
            }
            Class<?> delegateClass = Class.forName("dev.ryanhcode.sable.sound.MovingSoundInstanceDelegate");
            Object delegate = delegateClass
                    .getConstructor(SoundInstance.class, subLevelClass)
                    .newInstance(this, sableSubLevel);
            Class<?> delegatedClass = Class.forName("dev.ryanhcode.sable.sound.SoundInstanceDelegated");
            // The delegate is set only when this instance is a SoundInstanceDelegated at runtime.
            // Otherwise the delegate just built is dropped.
            if (delegatedClass.isInstance(this)) {
                delegatedClass
                        .getMethod("setDelegate", delegateClass)
                        .invoke(this, delegate);
                MusicDiscMod.LOGGER.info("Uploaded disc stream attached Sable moving sound delegate for {}", sableSubLevelIdentity(sableSubLevel));
            } else {
                MusicDiscMod.LOGGER.info("Uploaded disc stream could not attach Sable delegate because sound does not implement SoundInstanceDelegated");
            }
        } catch (ReflectiveOperationException | LinkageError exception) {
            MusicDiscMod.LOGGER.info("Uploaded disc stream Sable delegate failed: {}: {}", exception.getClass().getName(), exception.getMessage());
        }
    }

    /**
     * Builds a log label from the class name plus the identity hash in hex, without calling the
     * object's own toString.
     */
    private static String sableSubLevelIdentity(Object sableSubLevel) {
        if (sableSubLevel == null) {
            return "null";
        }
        return sableSubLevel.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(sableSubLevel));
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public WeighedSoundEvents resolve(SoundManager handler) {
        // The Sound is built here rather than looked up by location: type FILE, stream true,
        // preload false, weight 1, volume and pitch 1. The manager's empty placeholder event is
        // what gets returned.
        this.sound = new Sound(this.location, ConstantFloat.of(1.0F), ConstantFloat.of(1.0F), 1, Sound.Type.FILE, true, false, 1);
        return SoundManager.INTENTIONALLY_EMPTY_SOUND_EVENT;
    }

    @Override
    public boolean canStartSilent() {
        // Lets the stream start even when the first volume is 0, such as with the player beyond
        // attenuationDistance, so later ticks can raise it.
        return true;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // Opening and decoding run on the non-critical IO pool. An IOException from the decoder or
        // the seek closes the file first. Every IOException is then logged and rethrown unchecked,
        // so the returned future completes exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            try {
                InputStream input = Files.newInputStream(this.oggPath);
                try {
                    JOrbisAudioStream stream = new JOrbisAudioStream(input);
                    // Ticks become seconds at 20 per second, so an offset of 100 ticks starts the
                    // song 5 seconds in.
                    skipToOffset(stream, this.startOffsetTicks / 20.0D);
                    return stream;
                } catch (IOException exception) {
                    input.close();
                    throw exception;
                }
            } catch (IOException exception) {
                MusicDiscMod.LOGGER.warn("Could not open uploaded song stream from {}", this.oggPath, exception);
                throw new RuntimeException(exception);
            }
        }, Util.nonCriticalIoPool());
    }

    /**
     * Measures the straight-line distance from the player to center, not to soundPosition. With
     * attenuationDistance 40, volume is full to 30 and half at 34. At 32, progress is 2/4 = 0.5,
     * giving 0.75. At 37, progress is 3/6 = 0.5, giving 0.25. At 40 or beyond the result is 0.
     */
    private float rangeMultiplier() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player in the world the multiplier is 0, so the sound is silent.
        if (minecraft.player == null) {
            return 0.0F;
        }
        if (this.sableDriven) {
            return 1.0F;
        }

        double dx = this.center.x - minecraft.player.getX();
        double dy = this.center.y - minecraft.player.getY();
        double dz = this.center.z - minecraft.player.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance >= this.attenuationDistance) {
            return 0.0F;
        }

        double fullDistance = this.attenuationDistance * FULL_VOLUME_FRACTION;
        if (distance <= fullDistance) {
            return 1.0F;
        }

        double halfDistance = this.attenuationDistance * HALF_VOLUME_FRACTION;
        if (distance <= halfDistance) {
            // The 0.001 floor keeps the divisor above zero, and progress is clamped to 0..1.
            double progress = (distance - fullDistance) / Math.max(0.001D, halfDistance - fullDistance);
            return (float) (1.0D - 0.5D * Math.max(0.0D, Math.min(1.0D, progress)));
        }

        double progress = (distance - halfDistance) / Math.max(0.001D, this.attenuationDistance - halfDistance);
        return (float) (0.5D * (1.0D - Math.max(0.0D, Math.min(1.0D, progress))));
    }

    private static void skipToOffset(AudioStream stream, double seconds) throws IOException {
        if (seconds <= 0.0D) {
            return;
        }

        AudioFormat format = stream.getFormat();
        int bytesPerFrame = Math.max(1, format.getFrameSize());
        // Bytes to drop are seconds × frame rate × frame size. For example, 5 s at 44100 frames/s
        // with 4-byte frames is 882000 bytes. A frame size below 1 is treated as 1.
        long bytesToSkip = Math.max(0L, (long) (seconds * format.getFrameRate() * bytesPerFrame));
        while (bytesToSkip > 0L) {
            int chunk = (int) Math.min(8192L, bytesToSkip);
            // Reads and drops up to 8192 bytes at a time, subtracting what actually came back
            // since a read may return less. An empty buffer means the end of the stream, which
            // leaves the stream positioned at its end.
            ByteBuffer buffer = stream.read(chunk);
            if (!buffer.hasRemaining()) {
                return;
            }
            bytesToSkip -= buffer.remaining();
        }
    }
}
