/*
 * Mirrors each info, warn and error message both to the mod's SLF4J logger and to a UTF-8 debug
 * file under the game directory's logs folder. Messages use SLF4J {} placeholders, which
 * MessageFormatter fills in. Each formatted entry gets a millisecond timestamp and a level tag.
 * File appends happen under a shared lock, and I/O failures are only reported to the logger, never
 * thrown to the caller. An error entry is followed by the throwable's full stack trace, but the
 * two are written under separate lock acquisitions, so another thread's entry can fall between
 * them.
 */
package com.belnonix.musicdiscmod;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.helpers.MessageFormatter;

public final class ModDiagnosticLog {
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Serializes appends so that entries written from different threads do not interleave inside
     * one write.
     */
    private static final Object LOCK = new Object();
    /**
     * Filled on the first call to path() and reused after that.
     */
    private static Path logPath;

    private ModDiagnosticLog() {
    }

    public static void info(String message, Object... arguments) {
        MusicDiscMod.LOGGER.info(message, arguments);
        write("INFO", message, arguments);
    }

    public static void warn(String message, Object... arguments) {
        MusicDiscMod.LOGGER.warn(message, arguments);
        write("WARN", message, arguments);
    }

    public static void error(String message, Throwable throwable, Object... arguments) {
        // The console message is formatted up front because the throwable goes to the logger as
        // its own argument, outside the placeholder array.
        MusicDiscMod.LOGGER.error(MessageFormatter.arrayFormat(message, arguments).getMessage(), throwable);
        // The exception's class and message are appended to the summary before formatting, e.g.
        // "Load failed {} | java.io.IOException: disk full" with one argument.
        write("ERROR", message + " | " + throwable.getClass().getName() + ": " + throwable.getMessage(), arguments);

        StringWriter stack = new StringWriter();
        // The stack trace is appended raw, with no timestamp or level prefix, right after the
        // summary line.
        throwable.printStackTrace(new PrintWriter(stack));
        writeRaw(stack.toString());
    }

    private static void write(String level, String message, Object... arguments) {
        String formatted = MessageFormatter.arrayFormat(message, arguments).getMessage();
        String line = "[" + TIMESTAMP.format(LocalDateTime.now()) + "] [" + level + "] " + formatted + System.lineSeparator();
        synchronized (LOCK) {
            try {
                Path path = path();
                // The directories are created on every write, so a logs folder deleted while the
                // game runs is recreated; CREATE plus APPEND adds to an existing file or starts a
                // new one.
                Files.createDirectories(path.getParent());
                Files.writeString(path, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException exception) {
                MusicDiscMod.LOGGER.warn("Could not write VaoCorpMusicDiscs diagnostic log", exception);
            }
        }
    }

    private static void writeRaw(String text) {
        synchronized (LOCK) {
            try {
                Path path = path();
                Files.createDirectories(path.getParent());
                Files.writeString(path, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException exception) {
                MusicDiscMod.LOGGER.warn("Could not write VaoCorpMusicDiscs diagnostic log", exception);
            }
        }
    }

    /**
     * Resolved from the loader's game directory on the first call and cached, so FMLPaths must
     * already be initialized when any log method first runs.
     */
    public static Path path() {
        if (logPath == null) {
            logPath = FMLPaths.GAMEDIR.get()
                    .resolve("logs")
                    .resolve("vaocorpmusicdiscs-debug.log");
        }
        return logPath;
    }
}
