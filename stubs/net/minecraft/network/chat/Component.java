// Stand-in for Minecraft 1.21.1: a chat text (literal or translated).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    // The plain text, translations resolved through Language.
    @Override
    String getString();

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatable(key);
    }
}
