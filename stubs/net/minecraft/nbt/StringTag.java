// Stand-in for Minecraft 1.21.1: an NBT string.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        if (value == null) {
            throw new NullPointerException("Null string not allowed");
        }
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    /**
     * Double quotes always wrap the text here, and each inner double quote is escaped. The game's
     * quoting switches to single quotes when a double quote appears before any single quote, so
     * a"b prints there as 'a"b'.
     */
    static String quote(String text) {
        StringBuilder builder = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.append('"').toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof StringTag tag && value.equals(tag.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
