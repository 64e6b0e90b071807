// Stand-in for Minecraft 1.21.1: what hurt an entity (a message id and the attacker, if any).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    public DamageSource(String msgId, Entity causingEntity) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
