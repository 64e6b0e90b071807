/*
 * Wires up the client side only. The annotation subscribes its static methods to the mod bus,
 * which register the disc writer screen for its menu, a tint handler for blank CDs, burned CDs and
 * disc stacks, and the disc buddy renderer. The static initializer runs when the class is
 * initialized. It adds game-bus listeners for the client tick handlers and for client command
 * registration.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.MusicDiscMod;
import com.belnonix.musicdiscmod.content.DiscSongData;
import com.belnonix.musicdiscmod.content.ModEntities;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.content.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = MusicDiscMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VaoCorpMusicDiscsClient {
    static {
        // Tick and command registration are game-bus events, so they are added to
        // NeoForge.EVENT_BUS here rather than through the mod-bus annotation.
        NeoForge.EVENT_BUS.addListener(ClientJukeboxPlayback::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientInputBridge::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientCommands::register);
    }

    private VaoCorpMusicDiscsClient() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.DISC_WRITER.get(), DiscWriterScreen::new);
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // DiscSongData.color chooses each item's tint from its stack and layer index.
        event.register((stack, tintIndex) -> DiscSongData.color(stack, tintIndex),
                ModItems.BLANK_CD.get(),
                ModItems.BURNED_CD.get(),
                ModItems.DISC_STACK.get());
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.DISC_BUDDY.get(), DiscBuddyRenderer::new);
    }
}
