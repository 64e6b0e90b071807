// Stand-in for Minecraft 1.21.1: factory for the common damage sources.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic", null);

    public DamageSource generic() {
        return generic;
    }
}
