// Stand-in for Minecraft 1.21.1: ids of entity events broadcast to clients.
package net.minecraft.world.entity;

public final class EntityEvent {
    public static final byte DEATH = 3;
    public static final byte TAMING_SUCCEEDED = 7;
}
