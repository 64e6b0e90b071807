// Stand-in host start: does the NeoForge loader's part (mod bus, @Mod construction, @EventBusSubscriber classes, registry and setup events), then starts a server, one player "Dev" and, on a client, the Minecraft client.
package net.neoforged.fml.loading;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.belnonix.musicdiscmod.MusicDiscMod;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.StandInConnection;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does the work of the NeoForge loader and the game's launch in one process, in a fixed order. The
 * first start loads the mod for its side, and every start builds a new server with a single
 * offline player, plus a Minecraft client when asked. Unlike the real loader, one JVM holds only
 * one side: a later start for the other side throws.
 */
public final class StandInLauncher {
    static {
        // The event bus logs through log4j-api; without this it complains that no log4j implementation is present.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    public static final String PLAYER_NAME = "Dev";

    /** Default attributes by entity type (vanilla's DefaultAttributes map, which EntityAttributeCreationEvent fills). */
    public static final Map<EntityType<?>, AttributeSupplier> ENTITY_ATTRIBUTES = DefaultAttributes.suppliers();
    /** Each creative tab's contents in display order (the tab's getDisplayItems(): its own items, then the event's). */
    public static final Map<ResourceKey<CreativeModeTab>, Collection<ItemStack>> CREATIVE_TAB_CONTENTS = Collections.synchronizedMap(new LinkedHashMap<>());

    private static Dist loadedSide;
    private static IEventBus modBus;
    private static String modId;

    public final Path gameDir;
    public final boolean client;
    public final MinecraftServer server;
    public final ServerPlayer player;
    /** The client, or null on a dedicated server. */
    public final Minecraft minecraft;

    private StandInLauncher(Path gameDir, boolean client, MinecraftServer server, ServerPlayer player, Minecraft minecraft) {
        this.gameDir = gameDir;
        this.client = client;
        this.server = server;
        this.player = player;
        this.minecraft = minecraft;
    }

    /** Args: client|server, then the game directory (default run). Prints what was registered, runs a few ticks, exits. */
    public static void main(String[] args) {
        String side = args.length > 0 ? args[0] : "client";
        if (!side.equals("client") && !side.equals("server")) {
            System.err.println("Usage: StandInLauncher client|server [gameDir]");
            System.exit(2);
        }
        Path gameDir = Path.of(args.length > 1 ? args[1] : "run");
        StandInLauncher host = start(gameDir, side.equals("client"));
        host.printSummary();
        // A fixed 40 ticks run and then the JVM exits, since this host has no game loop of its
        // own.
        int ticks = 40;
        for (int i = 0; i < ticks; i++) {
            host.tick();
        }
        System.out.println("Ran " + ticks + " ticks; server tick count " + host.server.getTickCount() + ". Stopping.");
        System.out.flush();
        // Background work (ffmpeg checks, executors) must not keep the run alive.
        System.exit(0);
    }

    /**
     * Loads the mod for the given side (once per JVM), then starts a fresh server on gameDir with one player "Dev"
     * and, on a client, Minecraft with its level and player.
     */
    public static synchronized StandInLauncher start(Path gameDir, boolean client) {
        Path dir = gameDir.toAbsolutePath().normalize();
        FMLPaths.GAMEDIR.set(dir);
        Dist side = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (loadedSide == null) {
            loadMod(side);
            loadedSide = side;
        } else if (loadedSide != side) {
            throw new IllegalStateException("The mod was already loaded for " + loadedSide + " in this JVM");
        }

        MinecraftServer server = new MinecraftServer(dir, !client);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8)), PLAYER_NAME);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        server.addPlayer(player);
        Minecraft minecraft = client ? StandInClient.join(dir, server, player) : null;
        return new StandInLauncher(dir, client, server, player, minecraft);
    }

    /** One tick: the server's, then (on a client) the client's. */
    public void tick() {
        server.tickServer();
        if (client) {
            StandInClient.tick(this);
        }
    }

    private static void loadMod(Dist side) {
        // The vanilla holder classes (Blocks, Items, SoundEvents, CreativeModeTabs ...) register their entries.
        Bootstrap.bootStrap();

        modId = MusicDiscMod.class.getAnnotation(Mod.class).value();
        modBus = BusBuilder.builder().build();
        new MusicDiscMod(modBus);
        registerSubscribers(MusicDiscMod.class, side);

        // Blocks first, then items, then every other built-in registry, like the loader.
        List<Registry<?>> order = new ArrayList<>();
        order.add(BuiltInRegistries.BLOCK);
        order.add(BuiltInRegistries.ITEM);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (!order.contains(registry)) {
                order.add(registry);
            }
        }
        for (Registry<?> registry : order) {
            modBus.post(new RegisterEvent(registry));
        }

        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityAttributeCreationEvent(ENTITY_ATTRIBUTES));
        // Each tab's contents are built once here, at load, and kept in CREATIVE_TAB_CONTENTS.
        // NeoForge instead fills them again whenever the tabs are rebuilt, so later changes to a
        // tab do not show in this map.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
            Collection<ItemStack> contents = tab.getDisplayItems();
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, key, contents));
            CREATIVE_TAB_CONTENTS.put(key, contents);
        }
        if (side == Dist.CLIENT) {
            StandInClient.loadClient(modBus);
        }
    }

    /** Initialises the mod's @EventBusSubscriber classes meant for this side and registers them on the bus they name. */
    private static void registerSubscribers(Class<?> modClass, Dist side) {
        // Unlike FML, which uses the annotation data from its scan of the whole mod file, this
        // host finds subscribers by an ASM scan of the mod class's package only. A class is
        // skipped when it names another mod id or leaves out this side.
        for (StandInSubscriberScan.Subscriber subscriber : StandInSubscriberScan.scan(modClass)) {
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(modId) || !subscriber.sides().contains(side)) {
                continue;
            }
            try {
                Class<?> type = Class.forName(subscriber.className(), true, modClass.getClassLoader());
                IEventBus bus = subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS;
                bus.register(type);
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException("Cannot load subscriber " + subscriber.className(), exception);
            }
        }
    }

    private void printSummary() {
        System.out.println("Stand-in host: " + modId + " loaded on " + (client ? "the client (integrated server)" : "a dedicated server")
                + ", game dir " + gameDir);
        printRegistry("Blocks", BuiltInRegistries.BLOCK);
        printRegistry("Items", BuiltInRegistries.ITEM);
        printRegistry("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        printRegistry("Entity types", BuiltInRegistries.ENTITY_TYPE);
        printRegistry("Sound events", BuiltInRegistries.SOUND_EVENT);
        printRegistry("Menus", BuiltInRegistries.MENU);
        printRegistry("Creative tabs", BuiltInRegistries.CREATIVE_MODE_TAB);
        synchronized (CREATIVE_TAB_CONTENTS) {
            CREATIVE_TAB_CONTENTS.forEach((key, contents) -> {
                List<String> items = new ArrayList<>();
                for (ItemStack stack : contents) {
                    items.add(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
                }
                System.out.println("  tab " + key.location() + " (" + items.size() + "): " + String.join(", ", items));
            });
        }
        System.out.println("Payload types to server (" + StandInConnection.serverboundTypes().size() + "): " + join(StandInConnection.serverboundTypes()));
        System.out.println("Payload types to client (" + StandInConnection.clientboundTypes().size() + "): " + join(StandInConnection.clientboundTypes()));
        List<String> attributes = new ArrayList<>();
        ENTITY_ATTRIBUTES.keySet().forEach(type -> attributes.add(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type))));
        System.out.println("Entity attributes (" + attributes.size() + "): " + String.join(", ", attributes));
        if (client) {
            StandInClient.printSummary();
        }
        System.out.println("Player " + player.getGameProfile().getName() + " (" + player.getUUID() + ") joined " + server.overworld().dimension().location());
    }

    private static void printRegistry(String title, Registry<?> registry) {
        List<ResourceLocation> own = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).toList();
        System.out.println(title + ": " + registry.keySet().size() + " total, " + own.size() + " from " + modId + ": " + join(own));
    }

    private static String join(List<ResourceLocation> ids) {
        return String.join(", ", ids.stream().map(ResourceLocation::toString).toList());
    }
}
