// Stand-in for Minecraft 1.21.1: initialises the classes that register the vanilla entries.
package net.minecraft.server;

import java.util.List;

public final class Bootstrap {
    private static final List<String> VANILLA_HOLDERS = List.of(
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.entity.ai.attributes.DefaultAttributes",
            "net.minecraft.world.item.CreativeModeTabs");
    private static volatile boolean isBootstrapped;

    /**
     * This stub only force-loads the listed classes. The game's bootstrap also sets up the
     * built-in registries and dispenser behaviours, among other things.
     */
    public static synchronized void bootStrap() {
        if (isBootstrapped) {
            return;
        }
        isBootstrapped = true;
        for (String name : VANILLA_HOLDERS) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException("Missing vanilla holder " + name, exception);
            }
        }
    }
}
