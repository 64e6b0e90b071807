// Stand-in for Minecraft 1.21.1: the client: player, level, open screen, options, sound, chat and the client tick.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.StandInConnection;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    /** Host: the GUI size every screen is initialised with (a 1920x1080 window at GUI scale 2). */
    public static final int GUI_WIDTH = 960;
    public static final int GUI_HEIGHT = 540;

    private static volatile Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    /** Host: the client chat (non-overlay messages and command feedback), oldest first. */
    public final List<Component> chatMessages = new CopyOnWriteArrayList<>();
    /** Host: what the last rendered frame drew (text and tooltips). */
    public final GuiGraphics lastFrame = new GuiGraphics();
    /** Host: the mouse position screens are rendered with; off-screen until a host input moves it. */
    public double mouseX = -1.0D;
    public double mouseY = -1.0D;

    private final Window window = new Window(1L, GUI_WIDTH, GUI_HEIGHT);
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Becomes the instance; system messages for the client's ServerPlayer reach this chat on the next tick. */
    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory.toFile();
        InputConstants.PRESSED_KEYS.clear();
        instance = this;
        ServerPlayer.messageListener = (message, overlay) -> execute(() -> addMessage(message, overlay));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queued; runs at the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    /** The old screen is told removed(); the new one is initialised at the fixed GUI size. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Host: one client tick. Runs the tasks queued before it, posts ClientTickEvent.Post on
     * NeoForge.EVENT_BUS, ticks the client level's entities, ticks the open screen (containerTick for a
     * container screen) and renders it once into lastFrame, then ticks the sound manager.
     */
    public void runTick() {
        for (int pending = tasks.size(); pending > 0; pending--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (level != null) {
            level.tick();
        }
        if (screen != null) {
            screen.tick();
        }
        renderFrame();
        soundManager.tick();
    }

    /** Host: renders the open screen (nothing is drawn) at the host mouse position into lastFrame. */
    public void renderFrame() {
        lastFrame.clear();
        if (screen != null) {
            screen.render(lastFrame, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0.0F);
        }
    }

    /** Host: a chat line; an overlay (action bar) message is not kept. */
    public void addMessage(Component message, boolean overlay) {
        if (!overlay) {
            chatMessages.add(message);
        }
    }

    /**
     * Host, for the container screens: a slot click is handled by the server's copy of the menu on the
     * server's next tick, as the click packet would be; the client menu then follows it.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType) {
        ServerPlayer serverPlayer = StandInConnection.clientPlayer;
        if (serverPlayer == null) {
            return;
        }
        serverPlayer.server.execute(() -> {
            if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
                serverPlayer.containerMenu.clicked(slotId, button, clickType, serverPlayer);
            }
        });
    }

    // ---- host input, reaching the open screen as the keyboard and mouse handlers would

    /** Host: the key goes down (pressed-key set) and, with a screen open, reaches its keyPressed. */
    public boolean pressKey(int keyCode) {
        InputConstants.PRESSED_KEYS.add(keyCode);
        return screen != null && screen.keyPressed(keyCode, 0, modifiers());
    }

    public void releaseKey(int keyCode) {
        InputConstants.PRESSED_KEYS.remove(keyCode);
    }

    /** Host: each character reaches the open screen's charTyped. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) {
                screen.charTyped(c, modifiers());
            }
        }
    }

    /** Host: moves the mouse, then presses and releases the button there (0 left, 1 right). */
    public boolean click(double x, double y, int button) {
        moveMouse(x, y);
        if (screen == null) {
            return false;
        }
        boolean handled = screen.mouseClicked(x, y, button);
        if (screen != null) {
            screen.mouseReleased(x, y, button);
        }
        return handled;
    }

    /** Host: moves the mouse and turns the wheel (positive = up). */
    public boolean scroll(double x, double y, double amount) {
        moveMouse(x, y);
        return screen != null && screen.mouseScrolled(x, y, 0.0D, amount);
    }

    /** Host: moves the mouse and renders a frame there, so widgets update their hover state. */
    public void moveMouse(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        renderFrame();
    }

    private static int modifiers() {
        int modifiers = 0;
        if (Screen.hasShiftDown()) {
            modifiers |= GLFW.GLFW_MOD_SHIFT;
        }
        if (InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            modifiers |= GLFW.GLFW_MOD_CONTROL;
        }
        if (InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_LEFT_ALT) || InputConstants.isKeyDown(0L, GLFW.GLFW_KEY_RIGHT_ALT)) {
            modifiers |= GLFW.GLFW_MOD_ALT;
        }
        return modifiers;
    }
}
