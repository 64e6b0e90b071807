// Stand-in for Minecraft 1.21.1: why an entity was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    SPAWN_EGG,
    BREEDING,
    COMMAND,
    EVENT,
    TRIGGERED,
    MOB_SUMMONED
}
