// Stand-in for Minecraft 1.21.1: a component that can get formatting added.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Set<ChatFormatting> formatting = EnumSet.noneOf(ChatFormatting.class);

    private MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, Objects.requireNonNull(key));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            formatting.clear();
        } else {
            if (format.isColor()) {
                formatting.removeIf(ChatFormatting::isColor);
            }
            formatting.add(format);
        }
        return this;
    }

    @Override
    public String getString() {
        return key == null ? text : Language.getInstance().getOrDefault(key);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent component
                && Objects.equals(text, component.text) && Objects.equals(key, component.key)
                && formatting.equals(component.formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, formatting);
    }

    @Override
    public String toString() {
        // Formatting never shows in this text; in Minecraft, a component's text also lists its
        // style when one is set, and a translation's text also lists its arguments.
        return key == null ? "literal{" + text + "}" : "translation{key='" + key + "'}";
    }
}
