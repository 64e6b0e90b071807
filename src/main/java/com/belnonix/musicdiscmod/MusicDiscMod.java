/*
 * Mod entry point, constructed once by the loader with the mod event bus. The constructor
 * announces where the diagnostic log lives, attaches the deferred registers for blocks, block
 * entities, entities, sounds, items, menus and creative tabs, and adds the mod-bus setup
 * listeners. Jukebox gameplay handlers go on the global NeoForge bus instead. Once the server has
 * started, it creates the music library folders and prepares the managed ffmpeg directory. MOD_ID
 * and LOGGER are shared across the mod.
 */
package com.belnonix.musicdiscmod;

import com.belnonix.musicdiscmod.content.JukeboxPlaybackEvents;
import com.belnonix.musicdiscmod.content.ModBlockEntities;
import com.belnonix.musicdiscmod.content.ModBlocks;
import com.belnonix.musicdiscmod.content.ModCreativeTabs;
import com.belnonix.musicdiscmod.content.ModEntities;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.content.ModMenus;
import com.belnonix.musicdiscmod.content.ModSounds;
import com.belnonix.musicdiscmod.network.ModNetworking;
import com.belnonix.musicdiscmod.storage.AudioConverter;
import com.belnonix.musicdiscmod.storage.MusicLibrary;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

@Mod(MusicDiscMod.MOD_ID)
public final class MusicDiscMod {
    /**
     * Must equal the modId declared in the mod metadata; it also serves as the resource namespace,
     * for example for the disc buddy texture.
     */
    public static final String MOD_ID = "vaocorpmusicdiscs";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MusicDiscMod(IEventBus modEventBus) {
        // Logging first also resolves and caches the diagnostic file path as early as possible.
        ModDiagnosticLog.info("VaoCorpMusicDiscs diagnostic log active at {}", ModDiagnosticLog.path());
        // Deferred registers must be attached to the mod bus during construction so that they
        // receive the registry events that follow.
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        // These three are lifecycle and setup events, so they listen on the mod bus rather than
        // the game bus.
        modEventBus.addListener(ModCreativeTabs::addToVanillaTabs);
        modEventBus.addListener(ModNetworking::register);
        modEventBus.addListener(ModEntities::registerEntityAttributes);
        // World interaction and tick events fire on the global game bus.
        NeoForge.EVENT_BUS.addListener(JukeboxPlaybackEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(JukeboxPlaybackEvents::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(JukeboxPlaybackEvents::onLevelTick);
        NeoForge.EVENT_BUS.addListener(JukeboxPlaybackEvents::onLevelUnload);
        // Registers this instance so that its non-static @SubscribeEvent method, onServerStarted,
        // is called.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The library and the ffmpeg folder are resolved per server, relative to the server's own
        // directory.
        MusicLibrary library = MusicLibrary.forServer(event.getServer());
        library.ensureFolders();
        AudioConverter.prepareManagedTools(event.getServer().getFile("vaocorpmusicdiscs/ffmpeg"));
        LOGGER.info("Music library ready at {}", library.root());
    }
}
