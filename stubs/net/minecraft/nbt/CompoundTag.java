// Stand-in for Minecraft 1.21.1: an NBT map from names to tags; getters give defaults when absent.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, Objects.requireNonNull(tag, () -> "Null tag for key " + key));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        byte actual = getTagType(key);
        if (actual == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag number ? number : null;
    }

    public byte getByte(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsByte();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public int getInt(String key) {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsInt();
    }

    public float getFloat(String key) {
        NumericTag number = number(key);
        return number == null ? 0.0F : number.getAsFloat();
    }

    public double getDouble(String key) {
        NumericTag number = number(key);
        return number == null ? 0.0 : number.getAsDouble();
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag string ? string.getAsString() : "";
    }

    // The stored compound itself (edits show through), or a new unattached one when absent.
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    // The stored list when its elements have the given type (or it is empty), else a new unattached one.
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copied = new LinkedHashMap<>();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            copied.put(entry.getKey(), entry.getValue().copy());
        }
        return new CompoundTag(copied);
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys print in the insertion order kept by the LinkedHashMap, while the game's string
        // form sorts the keys, so the output order can differ.
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            builder.append(first ? "" : ",");
            first = false;
            String key = entry.getKey();
            builder.append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key));
            builder.append(':').append(entry.getValue());
        }
        return builder.append('}').toString();
    }
}
