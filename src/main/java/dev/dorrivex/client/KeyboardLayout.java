/*
 * Builds, once at class initialisation, an immutable list of clickable caps covering a full
 * keyboard plus a five-button mouse on a grid where 1u is one key width. build() places the rows
 * top to bottom, calling key() for keyboard caps, row() for runs of letters and mouse() for mouse
 * buttons, which carry their own height. Single-character labels are replaced by the name GLFW
 * reports for that key in the active keyboard layout. VisualKey.contains hit-tests a point that is
 * already in units.
 */
package dev.dorrivex.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.lwjgl.glfw.GLFW;

/**
 * The physical keyboard plus a mouse button cluster, in layout units
 * (1u = one key width).
 */
final class KeyboardLayout {

    /** Layout bounds in units, mouse cluster included; MOUSE_* frame the mouse body. */
    static final float WIDTH = 21.6f;
    static final float HEIGHT = 6.25f;
    /**
     * MOUSE_X + MOUSE_W = 18.9 + 2.7 = 21.6, so the mouse body ends exactly at the right edge
     * given by WIDTH.
     */
    static final float MOUSE_X = 18.9f;
    static final float MOUSE_Y = 1f;
    static final float MOUSE_W = 2.7f;
    static final float MOUSE_H = 3.4f;

    private KeyboardLayout() {
    }

    /** One clickable cap: label, bound input and position/size in units. */
    record VisualKey(String label, InputConstants.Key key, float x, float y, float w, float h) {

        boolean contains(float ux, float uy) {
            // Bounds are half-open, so a point on an edge shared by two adjacent caps matches only
            // the cap to its right or below.
            return ux >= x && ux < x + w && uy >= y && uy < y + h;
        }
    }

    /**
     * build() runs during class initialisation, so the GLFW key-name lookups happen the first time
     * this class is touched.
     */
    static final List<VisualKey> KEYS = build();

    private static List<VisualKey> build() {
        List<VisualKey> keys = new ArrayList<>(96);
        // Function row: Esc, F1-F12 with the classic section gaps.
        key(keys, "Esc", GLFW.GLFW_KEY_ESCAPE, 0, 0, 1);
        for (int i = 0; i < 12; i++) {
            // Adds a half-unit gap after every four keys. For example, F5 (i=4) lands at
            // 2+4+0.5=6.5, and F9 (i=8) at 2+8+1=11, so F12 ends at 15.
            float x = 2 + i + (i >= 8 ? 1.0f : i >= 4 ? 0.5f : 0f);
            key(keys, "F" + (i + 1), GLFW.GLFW_KEY_F1 + i, x, 0, 1);
        }

        // Number row.
        float y = 1.25f;
        key(keys, "`", GLFW.GLFW_KEY_GRAVE_ACCENT, 0, y, 1);
        String digits = "1234567890";
        for (int i = 0; i < 10; i++) {
            // GLFW digit codes run 0..9 consecutively. Digits 1-9 use GLFW_KEY_1+i, and the final
            // "0" (i=9) uses GLFW_KEY_1-1, which is GLFW_KEY_0.
            key(keys, String.valueOf(digits.charAt(i)), GLFW.GLFW_KEY_1 + (i < 9 ? i : -1), 1 + i, y, 1);
        }
        key(keys, "-", GLFW.GLFW_KEY_MINUS, 11, y, 1);
        key(keys, "=", GLFW.GLFW_KEY_EQUAL, 12, y, 1);
        key(keys, "Bksp", GLFW.GLFW_KEY_BACKSPACE, 13, y, 2);

        // Top row.
        y = 2.25f;
        key(keys, "Tab", GLFW.GLFW_KEY_TAB, 0, y, 1.5f);
        row(keys, "QWERTYUIOP", 1.5f, y);
        key(keys, "[", GLFW.GLFW_KEY_LEFT_BRACKET, 11.5f, y, 1);
        key(keys, "]", GLFW.GLFW_KEY_RIGHT_BRACKET, 12.5f, y, 1);
        key(keys, "\\", GLFW.GLFW_KEY_BACKSLASH, 13.5f, y, 1.5f);

        // Home row.
        y = 3.25f;
        key(keys, "Caps", GLFW.GLFW_KEY_CAPS_LOCK, 0, y, 1.75f);
        row(keys, "ASDFGHJKL", 1.75f, y);
        key(keys, ";", GLFW.GLFW_KEY_SEMICOLON, 10.75f, y, 1);
        key(keys, "'", GLFW.GLFW_KEY_APOSTROPHE, 11.75f, y, 1);
        key(keys, "Enter", GLFW.GLFW_KEY_ENTER, 12.75f, y, 2.25f);

        // Bottom row.
        y = 4.25f;
        key(keys, "Shift", GLFW.GLFW_KEY_LEFT_SHIFT, 0, y, 2.25f);
        row(keys, "ZXCVBNM", 2.25f, y);
        key(keys, ",", GLFW.GLFW_KEY_COMMA, 9.25f, y, 1);
        key(keys, ".", GLFW.GLFW_KEY_PERIOD, 10.25f, y, 1);
        key(keys, "/", GLFW.GLFW_KEY_SLASH, 11.25f, y, 1);
        key(keys, "RShift", GLFW.GLFW_KEY_RIGHT_SHIFT, 12.25f, y, 2.75f);

        // Modifier row.
        y = 5.25f;
        key(keys, "Ctrl", GLFW.GLFW_KEY_LEFT_CONTROL, 0, y, 1.25f);
        key(keys, "Win", GLFW.GLFW_KEY_LEFT_SUPER, 1.25f, y, 1.25f);
        key(keys, "Alt", GLFW.GLFW_KEY_LEFT_ALT, 2.5f, y, 1.25f);
        key(keys, "Space", GLFW.GLFW_KEY_SPACE, 3.75f, y, 6.25f);
        key(keys, "RAlt", GLFW.GLFW_KEY_RIGHT_ALT, 10, y, 1.25f);
        key(keys, "RWin", GLFW.GLFW_KEY_RIGHT_SUPER, 11.25f, y, 1.25f);
        key(keys, "Menu", GLFW.GLFW_KEY_MENU, 12.5f, y, 1.25f);
        key(keys, "RCtrl", GLFW.GLFW_KEY_RIGHT_CONTROL, 13.75f, y, 1.25f);

        // Navigation cluster and arrow keys.
        float nx = 15.4f;
        key(keys, "Ins", GLFW.GLFW_KEY_INSERT, nx, 1.25f, 1);
        key(keys, "Home", GLFW.GLFW_KEY_HOME, nx + 1, 1.25f, 1);
        key(keys, "PgUp", GLFW.GLFW_KEY_PAGE_UP, nx + 2, 1.25f, 1);
        key(keys, "Del", GLFW.GLFW_KEY_DELETE, nx, 2.25f, 1);
        key(keys, "End", GLFW.GLFW_KEY_END, nx + 1, 2.25f, 1);
        key(keys, "PgDn", GLFW.GLFW_KEY_PAGE_DOWN, nx + 2, 2.25f, 1);
        key(keys, "\u2191", GLFW.GLFW_KEY_UP, nx + 1, 4.25f, 1);
        key(keys, "\u2190", GLFW.GLFW_KEY_LEFT, nx, 5.25f, 1);
        key(keys, "\u2193", GLFW.GLFW_KEY_DOWN, nx + 1, 5.25f, 1);
        key(keys, "\u2192", GLFW.GLFW_KEY_RIGHT, nx + 2, 5.25f, 1);

        // Mouse cluster (values are button indices).
        mouse(keys, "LMB", 0, 18.95f, 1.1f, 0.95f, 1.5f);
        mouse(keys, "M3", 2, 19.95f, 1.1f, 0.6f, 1.1f);
        mouse(keys, "RMB", 1, 20.6f, 1.1f, 0.95f, 1.5f);
        mouse(keys, "M4", 3, 18.95f, 3.0f, 1.2f, 0.7f);
        mouse(keys, "M5", 4, 20.35f, 3.0f, 1.2f, 0.7f);

        // The copy is unmodifiable, so KEYS cannot be changed through the list.
        return List.copyOf(keys);
    }

    private static void row(List<VisualKey> keys, String letters, float startX, float y) {
        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            // This relies on A-Z having consecutive GLFW codes, so letters must be uppercase A-Z.
            // For example, 'Q' gives GLFW_KEY_A+16.
            key(keys, String.valueOf(c), GLFW.GLFW_KEY_A + (c - 'A'), startX + i, y, 1);
        }
    }

    private static void key(List<VisualKey> keys, String label, int glfwCode, float x, float y, float w) {
        // Every keyboard cap is exactly 1u tall. Only mouse buttons set their own height.
        keys.add(new VisualKey(layoutLabel(label, glfwCode), InputConstants.Type.KEYSYM.getOrCreate(glfwCode), x, y, w, 1));
    }

    /** Printable keys render in the user's keyboard layout (Dvorak and friends). */
    private static String layoutLabel(String fallback, int glfwCode) {
        // Labels such as "Bksp" keep their text. Single-character arrow glyphs still go through
        // the lookup and keep the fallback when GLFW gives no name.
        if (fallback.length() != 1) {
            return fallback;
        }
        String name = GLFW.glfwGetKeyName(glfwCode, 0);
        // Locale.ROOT keeps upper-casing independent of the user's locale, so a Turkish locale,
        // for example, does not turn "i" into a dotted capital.
        return name == null || name.isBlank() ? fallback : name.toUpperCase(Locale.ROOT);
    }

    private static void mouse(List<VisualKey> keys, String label, int button, float x, float y, float w, float h) {
        keys.add(new VisualKey(label, InputConstants.Type.MOUSE.getOrCreate(button), x, y, w, h));
    }
}
