// Stand-in for Minecraft's OptionsSubScreen (not served by any registry): only what Dorrivex calls.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A screen of the options menu that goes back to the screen it was opened from. */
public abstract class OptionsSubScreen extends Screen {
    /** Read by Dorrivex's OptionsSubScreenAccessor. */
    protected final Screen lastScreen;
    protected final Options options;

    protected OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }
}
