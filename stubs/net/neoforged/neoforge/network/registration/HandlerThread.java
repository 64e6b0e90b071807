// Stand-in for NeoForge 21.1: where a payload handler runs (NETWORK: at once, on the sending thread in this host; MAIN: queued on the receiving side's main thread).
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN,
    NETWORK
}
