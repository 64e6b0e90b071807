/*
 * Converts uploaded audio into a 44.1 kHz Vorbis .ogg by running ffmpeg, or copies the file
 * unchanged when SupportedAudio says it is already ready and stereo is requested. Tools are looked
 * up in the managed bin folder under the tool root, in a bin folder beside the tool root, and on
 * PATH. On Windows only, a missing or broken managed copy is downloaded as a zip from a primary or
 * fallback URL and both executables are extracted. prepareManagedTools runs similar checks in the
 * background and refreshes the managed tools when the server's reported signature differs from the
 * one stored in a file. ffprobe supplies the duration, so ffmpeg's progress output can be turned
 * into a percentage.
 */
package com.belnonix.musicdiscmod.storage;

import com.belnonix.musicdiscmod.ModDiagnosticLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AudioConverter {
    /**
     * This is the primary archive; WINDOWS_FFMPEG_FALLBACK_ZIP is tried second by both the
     * download and the signature check.
     */
    private static final String WINDOWS_FFMPEG_ZIP = "https://www.gyan.dev/ffmpeg/builds/ffmpeg-release-essentials.zip";
    private static final String WINDOWS_FFMPEG_FALLBACK_ZIP = "https://github.com/BtbN/FFmpeg-Builds/releases/download/latest/ffmpeg-master-latest-win64-gpl.zip";
    /**
     * File name under the tool root that stores the last remote signature; prepareManagedTools
     * compares it with the live value to decide whether to download again.
     */
    private static final String WINDOWS_TOOL_SIGNATURE = "ffmpeg.remote-signature";
    /**
     * Both callers of downloadWindowsFfmpeg hold this lock, so the startup check and a conversion
     * never write the same zip and bin files at once.
     */
    private static final Object WINDOWS_TOOL_INSTALL_LOCK = new Object();

    private AudioConverter() {
    }

    /**
     * The relative tool root resolves against the process working directory; this overload uses
     * stereo and discards progress.
     */
    public static Path convertToMinecraftOgg(Path input, Path outputFolder, String outputNameWithoutExtension) {
        return convertToMinecraftOgg(input, outputFolder, outputNameWithoutExtension, Path.of("vaocorpmusicdiscs", "ffmpeg"), false, ignored -> {});
    }

    /**
     * Returns the output path or throws UncheckedIOException. Progress goes from 0 to 100, and 100
     * is sent only after the copy or the conversion succeeds.
     */
    public static Path convertToMinecraftOgg(Path input, Path outputFolder, String outputNameWithoutExtension, Path toolRoot, boolean monoSound, IntConsumer progress) {
        try {
            Files.createDirectories(outputFolder);
            Path output = AudioConversionPlan.toMinecraftOgg(input, outputFolder, outputNameWithoutExtension).output();
            // Mono always forces a real conversion, because a plain copy would keep the source's
            // channels.
            if (!monoSound && SupportedAudio.alreadyMinecraftReady(input.getFileName().toString())) {
                progress.accept(0);
                // REPLACE_EXISTING lets an upload under the same name overwrite the earlier song
                // file.
                Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
                progress.accept(100);
                return output;
            }

            // Both tools are resolved before the first run; on Windows this may block while an
            // archive downloads.
            Path ffmpeg = ensureTool(toolRoot, "ffmpeg");
            Path ffprobe = ensureTool(toolRoot, "ffprobe");
            ModDiagnosticLog.info("Starting audio conversion: input={}, output={}, ffmpeg={}, ffprobe={}, mono={}", input, output, ffmpeg, ffprobe, monoSound);
            // tryFfmpeg reports failure as false rather than throwing, so the exception carrying
            // the message is raised here.
            if (!tryFfmpeg(input, output, ffmpeg, ffprobe, monoSound, progress)) {
                throw new IOException("FFmpeg conversion failed while running " + ffmpeg + ". Upload an OGG file or check the server log.");
            }
            ModDiagnosticLog.info("Audio conversion completed: input={}, output={}", input, output);
            return output;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Returns at once; the work runs on the common async pool and only logs outcomes, so callers
     * get no failure signal.
     */
    public static void prepareManagedTools(Path toolRoot) {
        CompletableFuture.runAsync(() -> {
            // On non-Windows systems nothing is downloaded; the check only warns if either tool is
            // missing from PATH.
            if (!isWindows()) {
                if (!isOnPath("ffmpeg") || !isOnPath("ffprobe")) {
                    ModDiagnosticLog.warn("FFmpeg is not available on PATH. Non-Windows servers must install ffmpeg/ffprobe manually before converting uploaded audio.");
                }
                return;
            }

            synchronized (WINDOWS_TOOL_INSTALL_LOCK) {
                try {
                    Path bin = toolRoot.resolve("bin");
                    Path ffmpeg = bin.resolve("ffmpeg.exe");
                    Path ffprobe = bin.resolve("ffprobe.exe");
                    // Example: a tool root of vaocorpmusicdiscs/ffmpeg gives a manual folder of
                    // vaocorpmusicdiscs/bin. A root with no parent falls back to the managed bin
                    // folder.
                    Path manualBin = toolRoot.getParent() == null ? bin : toolRoot.getParent().resolve("bin");
                    // Working manual tools or PATH tools end the check early, so no download or
                    // signature request happens in that case.
                    if (validToolPair(manualBin.resolve("ffmpeg.exe"), manualBin.resolve("ffprobe.exe"))) {
                        ModDiagnosticLog.info("FFmpeg launch check using manually installed tools at {}", manualBin);
                        return;
                    }
                    if (isOnPath("ffmpeg") && isOnPath("ffprobe")) {
                        ModDiagnosticLog.info("FFmpeg launch check using tools from PATH");
                        return;
                    }
                    // After a fresh install the signature is fetched separately. If that fetch
                    // throws, no signature file is written, so the next launch reads an empty
                    // stored value and downloads again.
                    if (!validToolPair(ffmpeg, ffprobe)) {
                        ModDiagnosticLog.info("FFmpeg launch check found missing or corrupted managed tools at {}; downloading", toolRoot);
                        downloadWindowsFfmpeg(toolRoot);
                        writeRemoteSignature(toolRoot, remoteSignature());
                        return;
                    }

                    RemoteSignature signature = remoteSignature();
                    Path signaturePath = toolRoot.resolve(WINDOWS_TOOL_SIGNATURE);
                    // A missing file reads as an empty string, so any returned remote signature
                    // counts as changed.
                    String current = Files.isRegularFile(signaturePath) ? Files.readString(signaturePath).trim() : "";
                    // The value includes the URL that answered, so switching between the primary
                    // and the fallback also counts as a change.
                    if (!signature.value().isBlank() && !signature.value().equals(current)) {
                        ModDiagnosticLog.info("FFmpeg remote signature changed (old={}, new={}); refreshing managed tools", current, signature.value());
                        // The cached zip is deleted first so that downloadWindowsFfmpeg fetches a
                        // new archive instead of extracting the old one again.
                        Files.deleteIfExists(toolRoot.resolve("ffmpeg.zip"));
                        downloadWindowsFfmpeg(toolRoot);
                        writeRemoteSignature(toolRoot, signature);
                    } else {
                        ModDiagnosticLog.info("FFmpeg launch check found valid managed tools at {}", toolRoot);
                    }
                } catch (IOException exception) {
                    ModDiagnosticLog.warn("FFmpeg launch check could not reach/update the FFmpeg download server or validate tools: {}", exception.getMessage());
                } catch (RuntimeException exception) {
                    ModDiagnosticLog.error("FFmpeg launch check failed unexpectedly", exception);
                }
            }
        });
    }

    /**
     * Returns true only when ffmpeg exits 0 within 90 seconds and leaves a non-empty output file.
     */
    private static boolean tryFfmpeg(Path input, Path output, Path ffmpeg, Path ffprobe, boolean monoSound, IntConsumer progress) {
        // A result of -1 turns off percentage updates, but the conversion still runs.
        long durationMicros = probeDurationMicros(input, ffprobe);
        ProcessBuilder builder = new ProcessBuilder(
                ffmpeg.toString(),
                "-y",
                "-i", input.toString(),
                "-vn",
                "-ac", monoSound ? "1" : "2",
                "-ar", "44100",
                "-c:a", "libvorbis",
                "-progress", "pipe:1",
                "-nostats",
                output.toString()
        );
        // Merging stderr into the same pipe means the single reader drains both streams, so ffmpeg
        // does not stall on an unread error buffer.
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            progress.accept(0);
            // The pipe is drained on another thread because waitFor below blocks this one.
            CompletableFuture<Void> outputReader = CompletableFuture.runAsync(() -> {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        long outMicros = progressMicros(line);
                        if (durationMicros > 0L && outMicros >= 0L) {
                            // Example: 30,000,000 µs done out of 120,000,000 gives 25. The value
                            // is capped at 99, so only the success check below reports 100.
                            progress.accept((int) Math.max(0L, Math.min(99L, (outMicros * 100L) / durationMicros)));
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            // The 90-second limit covers the whole conversion, not just startup.
            boolean finished = process.waitFor(90, TimeUnit.SECONDS);
            if (!finished) {
                process.destroyForcibly();
                outputReader.cancel(true);
                ModDiagnosticLog.warn("FFmpeg conversion timed out after 90 seconds: input={}, output={}", input, output);
                return false;
            }
            // Joining makes sure no late progress update arrives after the 100 sent below.
            outputReader.join();
            if (finished && process.exitValue() == 0 && Files.exists(output) && Files.size(output) > 0L) {
                progress.accept(100);
                return true;
            }
            ModDiagnosticLog.warn("FFmpeg conversion failed: exitCode={}, outputExists={}, outputBytes={}, input={}, output={}", process.exitValue(), Files.exists(output), Files.exists(output) ? Files.size(output) : 0L, input, output);
            return false;
        } catch (IOException exception) {
            ModDiagnosticLog.error("Could not launch or monitor FFmpeg for input={}", exception, input);
            return false;
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Both the out_time_us and out_time_ms values are returned unchanged as microseconds; any
     * other line or an unparsable number gives -1.
     */
    private static long progressMicros(String line) {
        try {
            if (line.startsWith("out_time_us=")) {
                return Long.parseLong(line.substring("out_time_us=".length()).trim());
            }
            if (line.startsWith("out_time_ms=")) {
                return Long.parseLong(line.substring("out_time_ms=".length()).trim());
            }
        } catch (NumberFormatException ignored) {
        }
        return -1L;
    }

    /**
     * Asks ffprobe for only the container duration, in seconds, as a bare number. Example:
     * "183.52" becomes 183,520,000 µs. Any failure gives -1.
     */
    private static long probeDurationMicros(Path input, Path ffprobe) {
        ProcessBuilder builder = new ProcessBuilder(
                ffprobe.toString(),
                "-v", "error",
                "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1",
                input.toString()
        );
        builder.redirectErrorStream(true);
        try {
            Process process = builder.start();
            String duration;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                duration = reader.readLine();
            }
            // The 10-second wait starts only after the first line or the end of the stream has
            // been read.
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);
            if (!finished || process.exitValue() != 0 || duration == null || duration.isBlank()) {
                return -1L;
            }
            return (long) (Double.parseDouble(duration.trim()) * 1_000_000.0D);
        } catch (IOException ignored) {
            return -1L;
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
            return -1L;
        } catch (NumberFormatException ignored) {
            return -1L;
        }
    }

    /**
     * Each candidate is checked by running it with -version. If none works, only Windows falls
     * back to downloading; other systems throw.
     */
    private static Path ensureTool(Path toolRoot, String toolName) throws IOException {
        String executableName = isWindows() ? toolName + ".exe" : toolName;
        Path downloaded = toolRoot.resolve("bin").resolve(executableName);
        if (Files.isRegularFile(downloaded) && isUsableExecutable(downloaded)) {
            ModDiagnosticLog.info("Using bundled FFmpeg tool {}", downloaded);
            return downloaded;
        }

        Path manuallyInstalled = toolRoot.getParent() == null ? downloaded : toolRoot.getParent().resolve("bin").resolve(executableName);
        if (Files.isRegularFile(manuallyInstalled) && isUsableExecutable(manuallyInstalled)) {
            ModDiagnosticLog.info("Using manually installed FFmpeg tool {}", manuallyInstalled);
            return manuallyInstalled;
        }

        if (isOnPath(toolName)) {
            ModDiagnosticLog.info("Using FFmpeg tool '{}' from PATH", toolName);
            // A bare name is returned so that ProcessBuilder finds it through PATH at launch.
            return Path.of(toolName);
        }
        if (!isWindows()) {
            throw new IOException(toolName + " was not found on PATH. Install ffmpeg on the server or upload an OGG file.");
        }

        // The checks are repeated under the lock, so a thread that waited here sees a copy that
        // another thread has just installed.
        synchronized (WINDOWS_TOOL_INSTALL_LOCK) {
            if (!Files.isRegularFile(downloaded)) {
                ModDiagnosticLog.info("FFmpeg tool {} is missing; installing Windows tools into {}", toolName, toolRoot);
                downloadWindowsFfmpeg(toolRoot);
            } else if (!isUsableExecutable(downloaded)) {
                ModDiagnosticLog.info("FFmpeg tool {} at {} appears corrupted; reinstalling Windows tools", toolName, downloaded);
                downloadWindowsFfmpeg(toolRoot);
            }
        }

        // The tool is verified again after installing; an archive that extracts but does not run
        // ends in the exception below.
        if (Files.isRegularFile(downloaded) && isUsableExecutable(downloaded)) {
            return downloaded;
        }
        throw new IOException("Downloaded ffmpeg, but " + executableName + " was not found in " + toolRoot.resolve("bin"));
    }

    private static boolean isOnPath(String toolName) {
        return isUsableCommand(toolName);
    }

    private static boolean validToolPair(Path ffmpeg, Path ffprobe) {
        return Files.isRegularFile(ffmpeg) && Files.isRegularFile(ffprobe) && isUsableExecutable(ffmpeg) && isUsableExecutable(ffprobe);
    }

    private static boolean isUsableExecutable(Path executable) {
        return isUsableCommand(executable.toString());
    }

    /**
     * A command counts as usable if "<command> -version" exits 0 within 5 seconds; a failure to
     * launch, such as a missing file, gives false.
     */
    private static boolean isUsableCommand(String command) {
        try {
            Process process = new ProcessBuilder(command, "-version").redirectErrorStream(true).start();
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return false;
            }
            return process.exitValue() == 0;
        } catch (IOException ignored) {
            return false;
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Sends HEAD to the primary URL and then the fallback, and returns on the first 2xx answer. It
     * prefers ETag, then Last-Modified, then Content-Length. If neither URL answers, it throws
     * with every failure joined.
     */
    private static RemoteSignature remoteSignature() throws IOException {
        List<String> failures = new ArrayList<>();
        try (HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build()) {
            for (String url : List.of(WINDOWS_FFMPEG_ZIP, WINDOWS_FFMPEG_FALLBACK_ZIP)) {
                try {
                    HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                            .method("HEAD", HttpRequest.BodyPublishers.noBody())
                            .header("User-Agent", "VaoCorpMusicDiscs")
                            .timeout(Duration.ofSeconds(20))
                            .build();
                    HttpResponse<Void> response = client.send(request, HttpResponse.BodyHandlers.discarding());
                    if (response.statusCode() >= 200 && response.statusCode() < 300) {
                        String signature = response.headers().firstValue("ETag")
                                .or(() -> response.headers().firstValue("Last-Modified"))
                                .or(() -> response.headers().firstValue("Content-Length"))
                                .orElse("");
                        // Example: a response carrying only Content-Length 85000000 yields
                        // "<url>|85000000".
                        return new RemoteSignature(url + "|" + signature);
                    }
                    failures.add(url + " returned HTTP " + response.statusCode());
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    // An interruption stops both attempts instead of moving on to the fallback.
                    throw new IOException("Interrupted while checking FFmpeg update server", exception);
                } catch (IOException exception) {
                    failures.add(url + " unreachable: " + exception.getMessage());
                }
            }
        }
        throw new IOException("FFmpeg update server unreachable: " + String.join("; ", failures));
    }

    private static void writeRemoteSignature(Path toolRoot, RemoteSignature signature) throws IOException {
        if (!signature.value().isBlank()) {
            Files.createDirectories(toolRoot);
            Files.writeString(toolRoot.resolve(WINDOWS_TOOL_SIGNATURE), signature.value());
        }
    }

    /**
     * Reuses a cached ffmpeg.zip if it yields both tools. Otherwise, or if extraction throws, the
     * zip is discarded and downloaded again, and a second failure deletes it and throws.
     */
    private static void downloadWindowsFfmpeg(Path toolRoot) throws IOException {
        Files.createDirectories(toolRoot);
        Path zip = toolRoot.resolve("ffmpeg.zip");
        Path bin = toolRoot.resolve("bin");
        Files.createDirectories(bin);
        boolean extracted = false;
        if (Files.isRegularFile(zip)) {
            try {
                extracted = extractWindowsFfmpeg(zip, bin);
            } catch (IOException exception) {
                // A corrupt cached archive is removed so the download below starts clean.
                Files.deleteIfExists(zip);
            }
        }
        if (!extracted) {
            Files.deleteIfExists(zip);
            downloadZip(zip, List.of(WINDOWS_FFMPEG_ZIP, WINDOWS_FFMPEG_FALLBACK_ZIP));
            try {
                if (!extractWindowsFfmpeg(zip, bin)) {
                    throw new IOException("Downloaded ffmpeg archive did not contain ffmpeg.exe and ffprobe.exe.");
                }
            } catch (IOException exception) {
                Files.deleteIfExists(zip);
                throw new IOException("Downloaded ffmpeg archive could not be extracted. Try again to download a fresh copy.", exception);
            }
        }
    }

    /**
     * Each URL downloads into a .tmp sibling, which is moved over the zip only after a 2xx status
     * with a non-empty body. This way a partial download never replaces ffmpeg.zip.
     */
    private static void downloadZip(Path zip, List<String> urls) throws IOException {
        List<String> failures = new ArrayList<>();
        try (HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(20))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build()) {
            for (String url : urls) {
                Path temp = zip.resolveSibling(zip.getFileName() + ".tmp");
                Files.deleteIfExists(temp);
                try {
                    HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                            .header("User-Agent", "VaoCorpMusicDiscs")
                            .timeout(Duration.ofMinutes(3))
                            .build();
                    HttpResponse<Path> response = client.send(request, HttpResponse.BodyHandlers.ofFile(temp));
                    if (response.statusCode() >= 200 && response.statusCode() < 300 && Files.size(temp) > 0L) {
                        ModDiagnosticLog.info("Downloaded FFmpeg archive from {} ({} bytes)", url, Files.size(temp));
                        Files.move(temp, zip, StandardCopyOption.REPLACE_EXISTING);
                        return;
                    }
                    failures.add(url + " returned HTTP " + response.statusCode());
                    ModDiagnosticLog.warn("FFmpeg download failed: url={}, status={}", url, response.statusCode());
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while downloading ffmpeg", exception);
                } catch (IOException exception) {
                    failures.add(url + " failed: " + exception.getMessage());
                    ModDiagnosticLog.warn("FFmpeg download failed: url={}, error={}: {}", url, exception.getClass().getName(), exception.getMessage());
                } finally {
                    // After a successful move the temp file no longer exists, so this delete only
                    // cleans up failed attempts.
                    Files.deleteIfExists(temp);
                }
            }
        }
        throw new IOException("Could not download ffmpeg: " + String.join("; ", failures));
    }

    /**
     * Matches entries by suffix whatever the archive's top-level folder is called, and copies each
     * one straight from the stream into bin. Returns true only when both executables were found.
     */
    private static boolean extractWindowsFfmpeg(Path zip, Path bin) throws IOException {
        boolean foundFfmpeg = false;
        boolean foundFfprobe = false;
        try (ZipInputStream input = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                // Backslashes are converted to forward slashes so that entries stored with Windows
                // separators still match.
                String name = entry.getName().replace('\\', '/');
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.endsWith("/bin/ffmpeg.exe")) {
                    Files.copy(input, bin.resolve("ffmpeg.exe"), StandardCopyOption.REPLACE_EXISTING);
                    foundFfmpeg = true;
                } else if (name.endsWith("/bin/ffprobe.exe")) {
                    Files.copy(input, bin.resolve("ffprobe.exe"), StandardCopyOption.REPLACE_EXISTING);
                    foundFfprobe = true;
                }
            }
        }
        return foundFfmpeg && foundFfprobe;
    }

    private static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    private record RemoteSignature(String value) {
    }

    /**
     * Returns the lowercase text after the last dot; for example, "Song.MP3" gives "mp3", and a
     * name with no dot gives an empty string.
     */
    public static String extension(Path path) {
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }
}
