// Stand-in for Minecraft 1.21.1: which attribute supplier each living entity type uses (filled by EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
    }

    /** Throws, as vanilla does, when no attributes were registered for the type. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for entity type " + type
                    + " (EntityAttributeCreationEvent did not put one)");
        }
        return supplier;
    }

    /** Host: the live map, to hand to EntityAttributeCreationEvent so its put lands here. */
    public static Map<EntityType<?>, AttributeSupplier> suppliers() {
        return SUPPLIERS;
    }
}
