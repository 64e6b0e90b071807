// Stand-in for Minecraft 1.21.1: key state lookup, reading the host's pressed-key set.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    /** Host: GLFW key codes currently held down (written by Minecraft.pressKey/releaseKey). */
    public static final Set<Integer> PRESSED_KEYS = ConcurrentHashMap.newKeySet();

    /** The window handle is ignored: the host has one window. */
    public static boolean isKeyDown(long window, int key) {
        return PRESSED_KEYS.contains(key);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
