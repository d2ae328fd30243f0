// Stand-in for Minecraft's Options (not served by any registry): only what Dorrivex calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping.Category;

import org.lwjgl.glfw.GLFW;

/** A handful of the game's key mappings, kept in options.txt in the game folder as key_&lt;name&gt;:&lt;key name&gt; lines. */
public final class Options {
    public final KeyMapping[] keyMappings;
    private final Path optionsFile;

    public Options(Path gameDirectory) {
        this.optionsFile = gameDirectory.resolve("options.txt");
        // Holds only a few of the game's key mappings, each with the game's default key.
        List<KeyMapping> mappings = new ArrayList<>(List.of(
                keysym("key.forward", GLFW.GLFW_KEY_W, Category.MOVEMENT),
                keysym("key.left", GLFW.GLFW_KEY_A, Category.MOVEMENT),
                keysym("key.back", GLFW.GLFW_KEY_S, Category.MOVEMENT),
                keysym("key.right", GLFW.GLFW_KEY_D, Category.MOVEMENT),
                keysym("key.jump", GLFW.GLFW_KEY_SPACE, Category.MOVEMENT),
                keysym("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, Category.MOVEMENT),
                keysym("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, Category.MOVEMENT),
                new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, Category.GAMEPLAY),
                new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, Category.GAMEPLAY),
                new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, Category.GAMEPLAY),
                keysym("key.drop", GLFW.GLFW_KEY_Q, Category.INVENTORY),
                keysym("key.inventory", GLFW.GLFW_KEY_E, Category.INVENTORY),
                keysym("key.swapOffhand", GLFW.GLFW_KEY_F, Category.INVENTORY),
                keysym("key.chat", GLFW.GLFW_KEY_T, Category.MISC),
                keysym("key.command", GLFW.GLFW_KEY_SLASH, Category.MISC),
                keysym("key.playerlist", GLFW.GLFW_KEY_TAB, Category.MISC),
                keysym("key.screenshot", GLFW.GLFW_KEY_F2, Category.MISC),
                keysym("key.togglePerspective", GLFW.GLFW_KEY_F5, Category.MISC),
                keysym("key.socialInteractions", GLFW.GLFW_KEY_P, Category.MISC),
                keysym("key.spectatorOutlines", GLFW.GLFW_KEY_UNKNOWN, Category.MISC)));
        for (int slot = 1; slot <= 9; slot++) {
            mappings.add(keysym("key.hotbar." + slot, GLFW.GLFW_KEY_0 + slot, Category.INVENTORY));
        }
        this.keyMappings = mappings.toArray(new KeyMapping[0]);
        load();
    }

    private static KeyMapping keysym(String name, int code, Category category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, category);
    }

    private void load() {
        if (!Files.exists(optionsFile)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(optionsFile)) {
                for (KeyMapping mapping : keyMappings) {
                    if (line.startsWith("key_" + mapping.getName() + ":")) {
                        mapping.setKey(InputConstants.getKey(line.substring(line.indexOf(':') + 1)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.key.getName());
        }
        try {
            Files.createDirectories(optionsFile.getParent());
            // This writes only the key lines and replaces the whole file, so any other option in
            // options.txt is lost; the game writes all of its options.
            Files.write(optionsFile, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
