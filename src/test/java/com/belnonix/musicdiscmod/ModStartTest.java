/*
 * Starts the game with the client side, then checks what the mod registered one registry at a
 * time: block, items, sounds, payloads in both directions, entity attributes, menu screen, item
 * colours, entity renderer and client command. It finishes by checking that the Public music
 * folder and the mod's debug log exist.
 */
package com.belnonix.musicdiscmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.content.ModBlocks;
import com.belnonix.musicdiscmod.content.ModEntities;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.content.ModMenus;
import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;
import com.belnonix.musicdiscmod.network.UploadStartPayload;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.StandInConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartTest {
    @TempDir
    Path gameDir;

    @Test
    void clientStartRegistersEverythingAndPreparesTheLibrary() throws Exception {
        // true starts the client side as well as the server.
        StandInLauncher.start(gameDir, true);

        assertEquals(ModBlocks.DISC_WRITER.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(MusicDiscMod.MOD_ID, "disc_writer")));
        // Exactly eight items and eight sound events must be in the mod's namespace, so adding or
        // removing one changes these counts.
        assertEquals(8, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(MusicDiscMod.MOD_ID)).count());
        assertEquals(8, BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(id -> id.getNamespace().equals(MusicDiscMod.MOD_ID)).count());
        // The upload start payload must be registered toward the server, and the jukebox play
        // payload toward the client.
        assertTrue(StandInConnection.serverboundTypes().contains(UploadStartPayload.TYPE.id()));
        assertTrue(StandInConnection.clientboundTypes().contains(PlayJukeboxSongPayload.TYPE.id()));
        assertNotNull(StandInLauncher.ENTITY_ATTRIBUTES.get(ModEntities.DISC_BUDDY.get()));
        assertNotNull(StandInClient.MENU_SCREENS.get(ModMenus.DISC_WRITER.get()));
        // This is the colour of tint layer 1 of a Blank CD that has no data set on it.
        assertEquals(0xFF202124, StandInClient.ITEM_COLORS.getColor(ModItems.BLANK_CD.get().getDefaultInstance(), 1));
        assertNotNull(EntityRenderers.getProvider(ModEntities.DISC_BUDDY.get()));
        assertNotNull(StandInClient.clientCommands.getRoot().getChild("vaocorp"));

        assertTrue(Files.isDirectory(gameDir.resolve("world/Music/Public")));
        // The debug log is written under logs in the game folder. If the line is missing, the
        // whole log text becomes the failure message.
        String log = Files.readString(gameDir.resolve("logs/vaocorpmusicdiscs-debug.log"));
        assertTrue(log.contains("diagnostic log active"), log);
    }
}
