// Stand-in for brigadier: a text shown to the user (chat components are messages).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
