// Stand-in for Minecraft 1.21.1: a jukebox song, read from data/<ns>/jukebox_song/<path>.json on the classpath.
package net.minecraft.world.item;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Minecraft's song also carries a description and a comparator output.
 */
public record JukeboxSong(SoundEvent soundEvent, float lengthInSeconds) {
    private static final Map<ResourceLocation, Optional<JukeboxSong>> LOADED = new ConcurrentHashMap<>();

    public int lengthInTicks() {
        return (int) Math.ceil(lengthInSeconds * 20.0F);
    }

    public boolean hasFinished(long ticksSinceSongStarted) {
        return ticksSinceSongStarted >= lengthInTicks();
    }

    /** The song named by the stack's JUKEBOX_PLAYABLE component, when its data file exists. */
    public static Optional<JukeboxSong> fromStack(ItemStack stack) {
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        return playable == null ? Optional.empty() : byKey(playable.song());
    }

    public static Optional<JukeboxSong> byKey(ResourceKey<JukeboxSong> key) {
        return key == null ? Optional.empty() : byId(key.location());
    }

    /** Reads (once) data/<namespace>/jukebox_song/<path>.json; empty when there is no such file. */
    public static Optional<JukeboxSong> byId(ResourceLocation id) {
        // Each id is read once and its result, empty included, is cached; Minecraft looks songs up
        // in its registry instead.
        return LOADED.computeIfAbsent(id, JukeboxSong::load);
    }

    private static Optional<JukeboxSong> load(ResourceLocation id) {
        String resource = "data/" + id.getNamespace() + "/jukebox_song/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = JukeboxSong.class.getClassLoader();
        }
        try (InputStream input = loader.getResourceAsStream(resource)) {
            if (input == null) {
                return Optional.empty();
            }
            try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                return Optional.of(new JukeboxSong(
                        soundEvent(json.get("sound_event")),
                        json.has("length_in_seconds") ? json.get("length_in_seconds").getAsFloat() : 0.0F));
            }
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException("Could not read jukebox song " + resource, exception);
        }
    }

    /** A sound id string, or an object with "sound_id"; a registered SoundEvent is used when there is one. */
    private static SoundEvent soundEvent(JsonElement element) {
        // A missing sound_event gives this sound here; Minecraft's codec would reject such a file.
        String soundId = element == null ? "minecraft:intentionally_empty"
                : element.isJsonObject() ? element.getAsJsonObject().get("sound_id").getAsString()
                : element.getAsString();
        ResourceLocation location = ResourceLocation.parse(soundId);
        SoundEvent registered = BuiltInRegistries.SOUND_EVENT.get(location);
        return registered != null ? registered : SoundEvent.createVariableRangeEvent(location);
    }
}
