/*
 * Starts the game without a client and checks that the Public music folder is created. It then
 * spawns a DiscBuddy and lets one tick pass. Finally it asserts that no Minecraft or mod client
 * class was loaded along the way.
 */
package com.belnonix.musicdiscmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.content.DiscBuddy;
import com.belnonix.musicdiscmod.content.ModEntities;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.management.ObjectName;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DedicatedServerStartTest {
    @TempDir
    Path gameDir;

    @Test
    void dedicatedServerStartsWithoutClientAndSpawnsADiscBuddy() throws Exception {
        // false starts the server side only, while ModStartTest passes true.
        StandInLauncher host = StandInLauncher.start(gameDir, false);
        assertTrue(Files.isDirectory(gameDir.resolve("world/Music/Public")));

        ServerLevel level = host.server.overworld();
        DiscBuddy buddy = ModEntities.DISC_BUDDY.get().create(level);
        buddy.moveTo(0.5, 64.0, 0.5);
        level.addFreshEntity(buddy);
        host.tick();

        // The box spans 4 blocks on each side of the spawn point at x 0.5, z 0.5, and runs from y
        // 60 to 68.
        assertEquals(1, level.getEntitiesOfClass(DiscBuddy.class, new AABB(-4, 60, -4, 4, 68, 4)).size());
        assertEquals(List.of(), loadedClientClasses());
    }

    /** Minecraft's and the mod's client classes among the classes this JVM has loaded (jcmd's VM.classes). */
    private static List<String> loadedClientClasses() throws Exception {
        // The DiagnosticCommand MBean runs the VM.classes command inside this JVM and returns its
        // text.
        String classes = (String) ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"),
                "vmClasses", new Object[] {new String[0]}, new String[] {String[].class.getName()});
        // The greedy .* up to a whitespace keeps only the last word of each line, which is the
        // class name. An empty result means no client class was loaded.
        return classes.lines().map(line -> line.trim().replaceFirst(".*\\s", ""))
                .filter(name -> name.startsWith("net.minecraft.client.") || name.startsWith("com.belnonix.musicdiscmod.client."))
                .toList();
    }
}
