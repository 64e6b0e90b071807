// Stand-in for Minecraft 1.21.1: the base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Attribute attribute) {
        return baseValues.containsKey(attribute);
    }

    public double getBaseValue(Attribute attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return value;
    }

    public double getValue(Attribute attribute) {
        return getBaseValue(attribute);
    }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder add(Attribute attribute) {
            return add(attribute, attribute.getDefaultValue());
        }

        public Builder add(Attribute attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }

        /**
         * The map is copied here, so the builder stays usable after build, whereas vanilla's
         * builder throws when an attribute is set after build.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(baseValues);
        }
    }
}
