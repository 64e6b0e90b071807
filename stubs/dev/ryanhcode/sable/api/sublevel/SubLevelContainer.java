// Stand-in for the sub-level physics mod the client reflects into: the sub-levels that exist in one level.
package dev.ryanhcode.sable.api.sublevel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new ConcurrentHashMap<>();

    private final Level level;
    private final List<SubLevel> subLevels = new CopyOnWriteArrayList<>();

    private SubLevelContainer(Level level) {
        this.level = level;
    }

    /** The level's container, or null where no sub-level was ever made in that level. */
    public static SubLevelContainer getContainer(ClientLevel level) {
        return CONTAINERS.get(level);
    }

    /** Host: the container of any level, or null. */
    public static SubLevelContainer of(Level level) {
        return CONTAINERS.get(level);
    }

    public Iterable<SubLevel> getAllSubLevels() {
        return subLevels;
    }

    /**
     * Host: makes a sub-level in the level whose plot is centred on plotCenter (its blocks are the
     * level's own there) and whose pose puts that centre block's corner at position.
     */
    public static SubLevel addSubLevel(Level level, BlockPos plotCenter, Vec3 position) {
        SubLevelContainer container = CONTAINERS.computeIfAbsent(level, SubLevelContainer::new);
        SubLevel subLevel = new SubLevel(container.level, plotCenter, position);
        container.subLevels.add(subLevel);
        return subLevel;
    }
}
