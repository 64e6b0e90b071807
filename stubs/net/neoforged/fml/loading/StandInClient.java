// Stand-in host start, client half: the client-only part of the NeoForge loader's work (client registration events, the Minecraft client, its level and player, the client end of the connection); loaded only on a client start.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.StandInConnection;

public final class StandInClient {
    /** Screen constructors by menu type, from RegisterMenuScreensEvent. */
    public static final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> MENU_SCREENS = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Item tint handlers, from RegisterColorHandlersEvent.Item. (Entity renderers live in EntityRenderers.) */
    public static final ItemColors ITEM_COLORS = new ItemColors();
    /** The client command dispatcher RegisterClientCommandsEvent filled at the last join. */
    public static CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();

    /** Posts the client registration events on the mod bus. */
    static void loadClient(IEventBus modBus) {
        modBus.post(new RegisterMenuScreensEvent(MENU_SCREENS));
        modBus.post(new RegisterColorHandlersEvent.Item(ITEM_COLORS));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    /** Creates the client for the joined player: Minecraft, a client level mirroring the player's level, a LocalPlayer. */
    static Minecraft join(Path gameDir, MinecraftServer server, ServerPlayer player) {
        Minecraft minecraft = new Minecraft(gameDir);
        ClientLevel level = new ClientLevel(player.serverLevel());
        LocalPlayer localPlayer = new LocalPlayer(minecraft, level, player.getGameProfile());
        minecraft.level = level;
        minecraft.player = localPlayer;
        mirrorPlayer(player, localPlayer);

        StandInConnection.clientPlayer = player;
        StandInConnection.client = new StandInConnection.ClientEndpoint() {
            @Override
            public Player player() {
                return Minecraft.getInstance().player;
            }

            @Override
            public void execute(Runnable task) {
                Minecraft.getInstance().execute(task);
            }
        };
        ServerPlayer.menuOpenListener = (menuType, containerId, title, data) -> openClientMenu(menuType, containerId, title, data);

        clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        return minecraft;
    }

    /** The client's part of a host tick: follow the server player, then Minecraft's own tick. */
    static void tick(StandInLauncher host) {
        Minecraft minecraft = host.minecraft;
        if (minecraft.player != null) {
            mirrorPlayer(host.player, minecraft.player);
            // A menu the server closed (for example out of reach) closes on the client too, as the close packet would.
            if (host.player.containerMenu == null && minecraft.player.containerMenu != null) {
                minecraft.player.containerMenu = null;
                minecraft.setScreen(null);
            }
            syncMenu(host.player.containerMenu, minecraft.player.containerMenu);
        }
        minecraft.runTick();
    }

    /** Runs a typed client command line (without the leading slash); feedback lands in the client chat. */
    public static int runCommand(String line) throws CommandSyntaxException {
        Minecraft minecraft = Minecraft.getInstance();
        CommandSource chat = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                Minecraft.getInstance().chatMessages.add(message);
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }
        };
        Player player = minecraft.player;
        CommandSourceStack source = new CommandSourceStack(chat, player.position(), 0,
                player.getGameProfile().getName(), Component.literal(player.getGameProfile().getName()));
        return clientCommands.execute(line.startsWith("/") ? line.substring(1) : line, source);
    }

    /** Builds the client menu from the opening buffer and shows the screen registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void openClientMenu(MenuType<?> menuType, int containerId, Component title, byte[] data) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer localPlayer = minecraft.player;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), minecraft.level.registryAccess());
        Inventory inventory = localPlayer.getInventory();
        AbstractContainerMenu menu = menuType.create(containerId, inventory, buffer);
        localPlayer.containerMenu = menu;
        RegisterMenuScreensEvent.ScreenConstructor constructor = MENU_SCREENS.get(menuType);
        if (constructor == null) {
            throw new IllegalStateException("No screen registered for menu type " + BuiltInRegistries.MENU.getKey(menuType));
        }
        Screen screen = constructor.create(menu, inventory, title);
        minecraft.setScreen(screen);
    }

    /** Position, the selected hotbar slot and both hands follow the server player. */
    private static void mirrorPlayer(ServerPlayer player, LocalPlayer localPlayer) {
        localPlayer.setPos(player.getX(), player.getY(), player.getZ());
        localPlayer.getInventory().selected = player.getInventory().selected;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (!ItemStack.matches(held, localPlayer.getItemInHand(hand))) {
                localPlayer.setItemInHand(hand, held.copy());
            }
        }
    }

    /** The client menu's slots follow the server menu's while both are the same open menu. */
    private static void syncMenu(AbstractContainerMenu serverMenu, AbstractContainerMenu clientMenu) {
        if (serverMenu == null || clientMenu == null || serverMenu == clientMenu || serverMenu.containerId != clientMenu.containerId) {
            return;
        }
        int count = Math.min(serverMenu.slots.size(), clientMenu.slots.size());
        for (int i = 0; i < count; i++) {
            ItemStack stack = serverMenu.getSlot(i).getItem();
            if (!ItemStack.matches(stack, clientMenu.getSlot(i).getItem())) {
                clientMenu.setItem(i, serverMenu.getStateId(), stack.copy());
            }
        }
    }

    static void printSummary() {
        List<String> screens = new ArrayList<>();
        synchronized (MENU_SCREENS) {
            MENU_SCREENS.keySet().forEach(type -> screens.add(String.valueOf(BuiltInRegistries.MENU.getKey(type))));
        }
        System.out.println("Menu screens (" + screens.size() + "): " + String.join(", ", screens));
        List<String> coloured = new ArrayList<>();
        for (var item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            boolean tinted = false;
            for (int tint = 0; tint <= 4 && !tinted; tint++) {
                tinted = ITEM_COLORS.getColor(stack, tint) != -1;
            }
            if (tinted) {
                coloured.add(String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
            }
        }
        System.out.println("Item colour handlers (" + coloured.size() + "): " + String.join(", ", coloured));
        List<String> renderers = new ArrayList<>();
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            if (net.minecraft.client.renderer.entity.EntityRenderers.getProvider(type) != null) {
                renderers.add(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
            }
        }
        System.out.println("Entity renderers (" + renderers.size() + "): " + String.join(", ", renderers));
        List<String> commands = new ArrayList<>();
        clientCommands.getRoot().getChildren().forEach(node -> commands.add("/" + node.getName()));
        System.out.println("Client commands (" + commands.size() + "): " + String.join(", ", commands));
    }
}
