// Stand-in for Minecraft 1.21.1: a named block state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** The first value is the one a fresh state starts with. */
    public abstract Collection<T> getPossibleValues();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + valueClass + ", values=" + getPossibleValues() + "}";
    }
}
