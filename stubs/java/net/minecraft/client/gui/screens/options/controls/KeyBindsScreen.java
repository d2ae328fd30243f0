// Stand-in for Minecraft's KeyBindsScreen (not served by any registry): empty, since Dorrivex always swaps it out.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/** The game's Controls &gt; Key Binds screen, opened as setScreen(new KeyBindsScreen(parent, options)). */
public class KeyBindsScreen extends OptionsSubScreen {

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("controls.keybinds.title"));
    }
}
