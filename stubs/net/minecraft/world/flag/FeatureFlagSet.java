// Stand-in for Minecraft 1.21.1: a set of enabled feature flags (only the default set exists here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet DEFAULT = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
