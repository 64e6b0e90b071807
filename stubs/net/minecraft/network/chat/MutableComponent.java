// Stand-in for Minecraft 1.21.1: a component that can get siblings and formatting added.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formatting = EnumSet.noneOf(ChatFormatting.class);

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, null);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args.clone());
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
        StringBuilder builder = new StringBuilder(key == null ? text : resolve());
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    // Fills %s and %n$s with the arguments (components by their text); %% is a percent sign.
    private String resolve() {
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char following = pattern.charAt(i + 1);
            if (following == '%') {
                out.append('%');
                i++;
            } else if (following == 's') {
                out.append(argument(next++));
                i++;
            } else {
                int end = i + 1;
                while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                    end++;
                }
                if (end > i + 1 && end + 1 < pattern.length() && pattern.charAt(end) == '$' && pattern.charAt(end + 1) == 's') {
                    out.append(argument(Integer.parseInt(pattern.substring(i + 1, end)) - 1));
                    i = end + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private String argument(int index) {
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent component
                && Objects.equals(text, component.text) && Objects.equals(key, component.key)
                && Arrays.equals(args, component.args) && siblings.equals(component.siblings)
                && formatting.equals(component.formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings, formatting);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" + (siblings.isEmpty() ? "" : siblings)
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" + (siblings.isEmpty() ? "" : siblings);
    }
}
