// Stand-in for Minecraft's Font (not served by any registry): only what Dorrivex calls.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

import net.minecraft.network.chat.Component;

/** The GUI font: DejaVu Sans at the game's 9-pixel line, measured with the same AWT font that draws it. */
public final class Font {
    private static final FontRenderContext MEASURE = new FontRenderContext(null, true, true);
    /** From the top of a line to its baseline, in GUI pixels. */
    static final int ASCENT = 7;

    final java.awt.Font awt = new java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 1).deriveFont(9f);

    public int width(String text) {
        return (int) Math.ceil(awt.getStringBounds(text, MEASURE).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
