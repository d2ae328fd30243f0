// Stand-in for Minecraft's KeyEvent (not served by any registry): only what Dorrivex calls.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** A key press, by its GLFW key code. */
public record KeyEvent(int key) {

    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }
}
