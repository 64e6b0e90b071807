// Stand-in for Minecraft 1.21.1: spawn categories of entities.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    WATER_CREATURE,
    WATER_AMBIENT,
    MISC
}
