// Stand-in for Minecraft 1.21.1: opens sound files as streams, here from assets on the classpath.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    /** Opens {@code assets/<ns>/<path>} from the classpath and decodes it as Ogg Vorbis. */
    public CompletableFuture<AudioStream> getStream(ResourceLocation path, boolean looping) {
        String resource = "assets/" + path.getNamespace() + "/" + path.getPath();
        InputStream input = SoundBufferLibrary.class.getClassLoader().getResourceAsStream(resource);
        if (input == null) {
            return CompletableFuture.failedFuture(new IOException("No sound file " + resource));
        }
        try {
            return CompletableFuture.completedFuture(new JOrbisAudioStream(input));
        } catch (IOException exception) {
            return CompletableFuture.failedFuture(new UncheckedIOException(exception));
        }
    }
}
