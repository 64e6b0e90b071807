/*
 * Registers the disc_buddy entity type and supplies its attribute set. ENTITY_TYPES must be on the
 * mod bus before DISC_BUDDY.get() can be used. registerEntityAttributes must handle
 * EntityAttributeCreationEvent.
 */
package com.belnonix.musicdiscmod.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(
            Registries.ENTITY_TYPE,
            "vaocorpmusicdiscs"
    );

    /**
     * The hitbox is 0.45 wide and 0.55 tall, with eyes at 0.35. The entity is tracked within 8
     * chunks and sends updates every 2 ticks. The build string repeats the registry id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DiscBuddy>> DISC_BUDDY =
            ENTITY_TYPES.register("disc_buddy", () -> EntityType.Builder.of(DiscBuddy::new, MobCategory.CREATURE)
                    .sized(0.45F, 0.55F)
                    .eyeHeight(0.35F)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("vaocorpmusicdiscs:disc_buddy"));

    private ModEntities() {
    }

    /**
     * DISC_BUDDY.get() is valid here because this event fires after entity types are registered.
     */
    public static void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(DISC_BUDDY.get(), DiscBuddy.createAttributes().build());
    }
}
