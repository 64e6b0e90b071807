/*
 * Pairs an input audio path with the .ogg output path it will be converted to, built from an
 * output folder and a name passed through SafeNames.songFileName.
 */
package com.belnonix.musicdiscmod.storage;

import java.nio.file.Path;

public record AudioConversionPlan(Path input, Path output) {
    public static AudioConversionPlan toMinecraftOgg(Path input, Path outputFolder, String outputNameWithoutExtension) {
        return new AudioConversionPlan(input, outputFolder.resolve(SafeNames.songFileName(outputNameWithoutExtension) + ".ogg"));
    }

    /**
     * Returns fixed summary text; the placeholders are not filled with this plan's paths.
     */
    public String ffmpegDescription() {
        return "ffmpeg -i <input> -vn -ac 2 -ar 44100 -c:a libvorbis <output.ogg>";
    }
}
