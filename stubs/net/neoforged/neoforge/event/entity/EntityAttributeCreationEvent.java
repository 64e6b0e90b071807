// Stand-in for NeoForge 21.1: posted on the mod bus so mods give their living entity types default attributes.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<?>, AttributeSupplier> attributes;

    /** Host: registrations go into the given map. */
    public EntityAttributeCreationEvent(Map<EntityType<?>, AttributeSupplier> attributes) {
        this.attributes = attributes;
    }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (attributes.putIfAbsent(entity, map) != null) {
            throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        }
    }
}
