// Stand-in for Minecraft 1.21.1: the vanilla attributes the mod sets.
package net.minecraft.world.entity.ai.attributes;

/**
 * Bare Attribute objects here; vanilla 1.21.1 exposes these as registered Holder<Attribute>
 * values.
 */
public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.generic.max_health", 20.0D);
    public static final Attribute MOVEMENT_SPEED = new Attribute("attribute.name.generic.movement_speed", 0.7D);
    public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.generic.follow_range", 32.0D);
    public static final Attribute ARMOR = new Attribute("attribute.name.generic.armor", 0.0D);
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("attribute.name.generic.knockback_resistance", 0.0D);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attribute.name.generic.attack_damage", 2.0D);
}
