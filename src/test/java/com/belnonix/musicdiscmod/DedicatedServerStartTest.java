package com.belnonix.musicdiscmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.content.DiscBuddy;
import com.belnonix.musicdiscmod.content.ModEntities;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DedicatedServerStartTest {
    @TempDir
    Path gameDir;

    @Test
    void dedicatedServerStartsWithoutClientAndSpawnsADiscBuddy() {
        StandInLauncher host = StandInLauncher.start(gameDir, false);
        assertNull(host.minecraft);
        assertTrue(Files.isDirectory(gameDir.resolve("world/Music/Public")));

        ServerLevel level = host.server.overworld();
        DiscBuddy buddy = ModEntities.DISC_BUDDY.get().create(level);
        buddy.moveTo(0.5, 64.0, 0.5);
        level.addFreshEntity(buddy);
        host.tick();

        assertEquals(1, level.getEntitiesOfClass(DiscBuddy.class, new AABB(-4, 60, -4, 4, 68, 4)).size());
    }
}
