// Stand-in for Minecraft 1.21.1: plays sound instances into a readable list (no audio output).
package net.minecraft.client.sounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    public static final ResourceLocation INTENTIONALLY_EMPTY_SOUND_LOCATION = ResourceLocation.withDefaultNamespace("intentionally_empty");
    public static final WeighedSoundEvents INTENTIONALLY_EMPTY_SOUND_EVENT = new WeighedSoundEvents(INTENTIONALLY_EMPTY_SOUND_LOCATION, null);

    /** PCM read from a streamed sound when it starts, as a first buffer would be queued. */
    private static final int FIRST_CHUNK_BYTES = 8192;

    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    private final List<Playing> playing = new ArrayList<>();

    /**
     * Resolves the instance; a streamed sound opens its stream through getStream and decodes a
     * first chunk. The sound then counts as active until it is stopped or its stream ends.
     */
    public void play(SoundInstance instance) {
        if (instance == null || !instance.canPlaySound() || findPlaying(instance) != null) {
            return;
        }
        WeighedSoundEvents events = instance.resolve(this);
        Sound sound = instance.getSound();
        if (events == null || sound == null) {
            return;
        }
        if (instance.getVolume() <= 0.0F && !instance.canStartSilent()) {
            return;
        }
        Playing entry = new Playing(instance, sound);
        if (sound.shouldStream()) {
            try {
                entry.stream = instance.getStream(soundBuffers, sound, instance.isLooping()).join();
                entry.decode(FIRST_CHUNK_BYTES);
            } catch (RuntimeException | IOException exception) {
                entry.failure = exception;
            }
            if (entry.failure != null || entry.ended) {
                entry.close();
                return;
            }
        }
        entry.snapshot();
        playing.add(entry);
    }

    public boolean isActive(SoundInstance instance) {
        return findPlaying(instance) != null;
    }

    public void stop(SoundInstance instance) {
        Playing entry = findPlaying(instance);
        if (entry != null) {
            finish(entry);
        }
    }

    /**
     * Host: one client tick. Tickable instances tick (and leave when stopped or no longer able
     * to play); streams decode one tick (1/20 s) of audio and leave at their end; non-streamed,
     * non-looping sounds last one tick.
     */
    public void tick() {
        for (Playing entry : List.copyOf(playing)) {
            if (entry.instance instanceof TickableSoundInstance tickable) {
                if (!tickable.canPlaySound()) {
                    finish(entry);
                    continue;
                }
                tickable.tick();
                if (tickable.isStopped()) {
                    finish(entry);
                    continue;
                }
            }
            if (entry.stream != null) {
                try {
                    AudioFormat format = entry.stream.getFormat();
                    int bytesPerTick = Math.max(1, Math.round(format.getFrameRate() * Math.max(1, format.getFrameSize()) / 20.0F));
                    entry.decode(bytesPerTick);
                } catch (IOException exception) {
                    entry.failure = exception;
                    entry.ended = true;
                }
                if (entry.ended) {
                    finish(entry);
                    continue;
                }
            } else if (!entry.instance.isLooping() && entry.ticks > 0) {
                finish(entry);
                continue;
            }
            entry.ticks++;
            entry.snapshot();
        }
    }

    /** Host: what is playing now, oldest first. */
    public List<Playing> getPlaying() {
        return Collections.unmodifiableList(playing);
    }

    /** Host: the playing entry of an instance, or null. */
    public Playing findPlaying(SoundInstance instance) {
        for (Playing entry : playing) {
            if (entry.instance == instance) {
                return entry;
            }
        }
        return null;
    }

    private void finish(Playing entry) {
        playing.remove(entry);
        entry.close();
    }

    /** Host: the recorded state of one played sound. */
    public static final class Playing {
        public final SoundInstance instance;
        public final Sound sound;
        private AudioStream stream;
        private boolean ended;
        private Throwable failure;
        private long bytesDecoded;
        private int ticks;
        private float volume;
        private double x;
        private double y;
        private double z;

        private Playing(SoundInstance instance, Sound sound) {
            this.instance = instance;
            this.sound = sound;
        }

        private void decode(int bytes) throws IOException {
            ByteBuffer buffer = stream.read(bytes);
            if (!buffer.hasRemaining()) {
                ended = true;
            }
            bytesDecoded += buffer.remaining();
        }

        private void snapshot() {
            volume = instance.getVolume();
            x = instance.getX();
            y = instance.getY();
            z = instance.getZ();
        }

        private void close() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // Nothing more to read from it either way.
                }
            }
        }

        public boolean streamed() {
            return sound.shouldStream();
        }

        /** The stream's PCM format, or null for a non-streamed sound or a failed open. */
        public AudioFormat format() {
            return stream == null ? null : stream.getFormat();
        }

        /** PCM bytes decoded from the stream so far (the first chunk plus one tick per tick). */
        public long bytesDecoded() {
            return bytesDecoded;
        }

        public float volume() {
            return volume;
        }

        public double x() {
            return x;
        }

        public double y() {
            return y;
        }

        public double z() {
            return z;
        }

        @Override
        public String toString() {
            return "Playing[" + instance + ", volume=" + volume + ", pos=" + x + "," + y + "," + z + "]";
        }
    }
}
