package com.belnonix.musicdiscmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

/** The tests' audio: a 440 Hz sine made by ffmpeg, in the format the file's extension names (.ogg: Vorbis). */
public final class TestAudio {
    private TestAudio() {
    }

    public static Path sine(Path file, double seconds, int sampleRate) throws Exception {
        Files.createDirectories(file.getParent());
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:sample_rate=" + sampleRate + ":duration=" + seconds, file.toString())
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return file;
    }
}
