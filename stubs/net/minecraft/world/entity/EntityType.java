// Stand-in for Minecraft 1.21.1: a kind of entity (factory, size, category) built with EntityType.Builder.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Unlike vanilla, this constructor keeps only the factory and the size: the category, tracking
 * range, update interval and fire immunity are dropped, and no getters for them exist.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).eyeHeight(0.2125F));
    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, float eyeHeight,
                      int clientTrackingRange, int updateInterval, boolean fireImmune) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    private static <T extends Entity> EntityType<T> register(String path, Builder<T> builder) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(path), builder.build(path));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** A new entity of this type in the level (not yet added to it); null for types that cannot be made so (players). */
    public T create(Level level) {
        // Vanilla's create also returns null when the type's feature flags are not enabled in the
        // level; this stub always calls the factory.
        return factory.create(this, level);
    }

    /** Creates the entity at the centre of pos, facing a random way, and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        // Unlike vanilla's spawn, this does not run finalizeSpawn on mobs or set their head and
        // body rotation; it only places the entity and adds it to the level.
        T entity = create(level);
        if (entity == null) {
            return null;
        }
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = getKey(this);
            // An unregistered type gives "entity.unregistered" here, while vanilla gives
            // "entity.unregistered_sadface".
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1.0F;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            this.clientTrackingRange = chunks;
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            this.updateInterval = ticks;
            return this;
        }

        /** The id is vanilla's data-fixer key; unused here. Eye height defaults to 85% of the height. */
        public EntityType<T> build(String id) {
            float eyes = eyeHeight >= 0.0F ? eyeHeight : height * 0.85F;
            return new EntityType<>(factory, category, width, height, eyes, clientTrackingRange, updateInterval, fireImmune);
        }
    }
}
