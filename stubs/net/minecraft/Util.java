// Stand-in for Minecraft 1.21.1: the shared executor for non-critical I/O work.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps only the download pool, while Minecraft's Util holds many more helpers.
 */
public final class Util {
    private static final AtomicInteger IO_THREADS = new AtomicInteger();
    private static final ExecutorService NON_CRITICAL_IO = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Download-" + IO_THREADS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService nonCriticalIoPool() {
        return NON_CRITICAL_IO;
    }
}
