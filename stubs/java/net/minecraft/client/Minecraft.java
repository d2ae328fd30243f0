// Stand-in for Minecraft's game object (not served by any registry): only what Dorrivex and the start call.
package net.minecraft.client;

import java.nio.file.Path;

import net.fabricmc.loader.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

/** The game: its options, its font and the open screen. */
public class Minecraft {
    /** A 1920x1080 window at GUI scale 3. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static Minecraft instance;

    public final Options options;
    public final Font font = new Font();
    public Screen screen;

    public Minecraft(Path gameDirectory) {
        instance = this;
        options = new Options(gameDirectory);
        FabricLoader.startClient(); // where Fabric Loader hooks the game's start
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Removes the open screen and opens the given one at the GUI size; MinecraftMixin hooks in here. */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
