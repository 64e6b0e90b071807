// Stand-in for Minecraft 1.21.1: a chat text (literal or translated) with appended siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

public interface Component extends Message {
    // The plain text, translations resolved through Language, siblings appended.
    @Override
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.literal("");
    }
}
