// Stand-in for Minecraft 1.21.1: the integrated/dedicated server (its levels, players, task queue and tick).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread;
    private int tickCount;

    /** Creates the overworld, nether and end; the world folder is serverDirectory/world. */
    public MinecraftServer(Path serverDirectory, boolean dedicated) {
        Bootstrap.bootStrap();
        this.serverDirectory = serverDirectory;
        this.serverThread = Thread.currentThread();
        this.playerList = new PlayerList(this);
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    /** Host: the registry access every level and buffer carries (nothing reads through it: registries are global). */
    public static RegistryAccess hostRegistryAccess() {
        return RegistryAccess.EMPTY;
    }

    public RegistryAccess registryAccess() {
        return hostRegistryAccess();
    }

    public Path getFile(String name) {
        return serverDirectory.resolve(name);
    }

    /** serverDirectory/world/<resource id> (ROOT gives the world folder itself). */
    public Path getWorldPath(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.getId()).normalize();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues the task for the next server tick (from any thread). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    // ---- host

    /**
     * Host: one server tick. Runs the tasks queued before this tick (tasks they queue wait for the next tick),
     * then ticks each level (game time, block entities such as jukebox song players, entities) and posts
     * LevelTickEvent.Post for it on NeoForge.EVENT_BUS.
     */
    public void tickServer() {
        serverThread = Thread.currentThread();
        tickCount++;
        runQueuedTasks();
        for (ServerLevel level : levels.values()) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, level));
        }
    }

    private void runQueuedTasks() {
        int pending = tasks.size();
        for (int i = 0; i < pending; i++) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            try {
                task.run();
            } catch (RuntimeException exception) {
                LOGGER.error("Error executing task on the server thread", exception);
            }
        }
    }

    /** Host: the player joins (player list and its level). */
    public void addPlayer(ServerPlayer player) {
        playerList.addPlayer(player);
        player.serverLevel().addFreshEntity(player);
    }

    /** Host: the player leaves (its open menu closes). */
    public void removePlayer(ServerPlayer player) {
        player.closeContainer();
        playerList.removePlayer(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** Host: posts LevelEvent.Unload for the level on NeoForge.EVENT_BUS (the level itself stays usable). */
    public void unloadLevel(ServerLevel level) {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }
}
