// Stand-in for NeoForge 21.1: the physical side a class belongs to.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
