package dev.dorrivex.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The look every panel, key cap, popup and list row shares: dark panels with a thin edge,
 * and neon glows whose colour says how a key is bound.
 */
final class Theme {

    private static final int PANEL_EDGE = 0xFF262833;
    /** One rise and fall of {@link #pulse()}, in milliseconds. */
    private static final double PULSE_PERIOD_MS = 1000.0;

    private Theme() {
    }

    /** A panel's body in {@code argb}, with its edge. */
    static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + h, argb);
        border(g, x, y, w, h, PANEL_EDGE);
    }

    /** A one-pixel outline just inside the rectangle. */
    static void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** The neon edge: a bright outline in {@code rgb} and a fainter halo around it, as strong as {@code strength}. */
    static void glow(GuiGraphicsExtractor g, int x, int y, int w, int h, int rgb, float strength) {
        border(g, x - 1, y - 1, w + 2, h + 2, withAlpha(rgb, strength * 0.3f));
        border(g, x, y, w, h, withAlpha(rgb, strength));
    }

    /** {@code rgb} with {@code alpha} (0..1) as its top byte. */
    static int withAlpha(int rgb, float alpha) {
        return Math.round(alpha * 255) << 24 | (rgb & 0xFFFFFF);
    }

    /** Rises from 0 to 1 and back over about a second, from the clock, so that all that pulses pulses together. */
    static float pulse() {
        double phase = System.currentTimeMillis() % (long) PULSE_PERIOD_MS / PULSE_PERIOD_MS;
        return (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * phase));
    }
}
