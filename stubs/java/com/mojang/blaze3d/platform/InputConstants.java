// Stand-in for Minecraft's InputConstants (not served by any registry): only what Dorrivex calls.
package com.mojang.blaze3d.platform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Keyboard keys and mouse buttons as named, cached {@link Key}s. */
public final class InputConstants {
    /** GLFW key code to its name part, read from GLFW's own GLFW_KEY_* constants: "left.shift", "w". */
    private static final Map<Integer, String> KEY_NAMES = keyNames();

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE;

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    /** The key with this name, as options.txt stores it; {@link #UNKNOWN} when there is none. */
    public static Key getKey(String name) {
        for (int code : KEY_NAMES.keySet()) {
            if (name.equals(Type.KEYSYM.nameOf(code))) {
                return Type.KEYSYM.getOrCreate(code);
            }
        }
        for (int button = 0; button <= GLFW.GLFW_MOUSE_BUTTON_LAST; button++) {
            if (name.equals(Type.MOUSE.nameOf(button))) {
                return Type.MOUSE.getOrCreate(button);
            }
        }
        return UNKNOWN;
    }

    private static Map<Integer, String> keyNames() {
        Map<Integer, String> names = new HashMap<>();
        for (Field field : GLFW.class.getFields()) {
            String name = field.getName();
            if (name.startsWith("GLFW_KEY_") && !name.equals("GLFW_KEY_LAST") && field.getType() == int.class
                    && Modifier.isStatic(field.getModifiers())) {
                try {
                    // GLFW's constant names become the key names here, so a few differ from the
                    // game's own names: keypad keys become "kp.0" here, where the game uses
                    // "keypad.0".
                    names.put(field.getInt(null), name.substring(9).toLowerCase(Locale.ROOT).replace('_', '.'));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return names;
    }

    public enum Type {
        KEYSYM("key.keyboard."),
        MOUSE("key.mouse.");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            String name = nameOf(value); // first, since it may initialise InputConstants, which creates UNKNOWN
            return keys.computeIfAbsent(value, v -> new Key(this, v, name));
        }

        private String nameOf(int value) {
            if (this == KEYSYM) {
                return prefix + KEY_NAMES.getOrDefault(value, String.valueOf(value));
            }
            return prefix + switch (value) {
                case 0 -> "left";
                case 1 -> "right";
                case 2 -> "middle";
                default -> String.valueOf(value + 1);
            };
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The lang file's name where it has one; otherwise "Button 4", or the key's words: "Left Shift". */
        public Component getDisplayName() {
            if (Language.getInstance().has(name)) {
                return Component.translatable(name);
            }
            if (type == Type.MOUSE) {
                return Component.translatable("key.mouse", value + 1);
            }
            // Where the game asks GLFW for the keyboard layout's name of a key, this stub only
            // title-cases the parts of the key's name.
            StringBuilder words = new StringBuilder();
            for (String word : name.substring(type.prefix.length()).split("\\.")) {
                words.append(words.length() == 0 ? "" : " ")
                        .append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
            return Component.literal(words.toString());
        }
    }
}
