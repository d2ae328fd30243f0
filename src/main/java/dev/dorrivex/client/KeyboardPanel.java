/*
 * Draws the keyboard and mouse cluster scaled into a rectangle and maps mouse positions back to
 * keys. setBounds must run before render or keyAt, because both depend on the unit scale and
 * origin it derives. render paints the mouse outline, then each cap colored by the graph's binding
 * count for its key, then the legend. Hover comes from keyAt, except during a drag, when the
 * caller's drop target takes its place.
 */
package dev.dorrivex.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

/**
 * Renders and hit-tests the keyboard + mouse cluster, auto-fitted into a bounds
 * rectangle. Caps are colored by how many of the graph's mappings bind them —
 * free green, bound yellow, contested red (the only animated color, driven by
 * {@link Theme#pulse()}).
 */
final class KeyboardPanel {

    private final Font font;

    private int x;
    private int y;
    private int w;
    private int h;
    /** Pixels per layout unit, computed by {@link #setBounds}. */
    private float unit;
    private float originX;
    private float originY;

    KeyboardPanel(Font font) {
        this.font = font;
    }

    void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        // Scale the layout to fit, leaving margins and room for the legend at the bottom.
        this.unit = Math.min((w - 20f) / KeyboardLayout.WIDTH, (h - 38f) / KeyboardLayout.HEIGHT);
        // Centers horizontally; vertically the layout is centered in the height left after the
        // legend strip, then pushed 8 px down.
        this.originX = x + (w - unit * KeyboardLayout.WIDTH) / 2f;
        this.originY = y + 8 + (h - 26 - unit * KeyboardLayout.HEIGHT) / 2f;
    }

    /** The visual key under the mouse position, or {@code null} for gaps/outside. */
    KeyboardLayout.VisualKey keyAt(double mouseX, double mouseY) {
        // Inverts the render transform into layout units; where keys overlap, the first match in
        // KEYS order wins.
        float ux = (float) ((mouseX - originX) / unit);
        float uy = (float) ((mouseY - originY) / unit);
        for (KeyboardLayout.VisualKey key : KeyboardLayout.KEYS) {
            if (key.contains(ux, uy)) {
                return key;
            }
        }
        return null;
    }

    boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    void render(GuiGraphicsExtractor g, int mouseX, int mouseY, BindingGraph graph,
                KeyboardLayout.VisualKey dropTarget, boolean dragging) {
        Theme.panel(g, x, y, w, h, 0xE60F1015);
        renderMouseBody(g);

        float pulse = Theme.pulse();
        KeyboardLayout.VisualKey hovered = dragging ? dropTarget : keyAt(mouseX, mouseY);
        for (KeyboardLayout.VisualKey key : KeyboardLayout.KEYS) {
            int px = Math.round(originX + key.x() * unit);
            int py = Math.round(originY + key.y() * unit);
            // At least 1 px, about a tenth of a unit, trimmed from width and height so
            // neighbouring caps never touch.
            int gap = Math.max(1, Math.round(unit * 0.1f));
            int pw = Math.round(key.w() * unit) - gap;
            int ph = Math.round(key.h() * unit) - gap;

            boolean isHovered = key == hovered;
            int count = graph.countFor(key.key());

            // Body: a subtle fill so unbound keys still read as keys.
            g.fill(px, py, px + pw, py + ph, isHovered ? 0xFF262936 : 0xFF15161C);

            // Neon edge by binding state; contested keys pulse.
            if (dragging && isHovered) {
                // The drop target under a drag always glows full white, overriding the count-based
                // colors below.
                Theme.glow(g, px, py, pw, ph, 0xFFFFFF, 1.0f);
            } else if (count >= 2) {
                // Alpha is 0.45 plus 0.55 times the pulse, so a pulse of 1 gives full alpha.
                Theme.glow(g, px, py, pw, ph, 0xFF4040, 0.45f + 0.55f * pulse);
            } else if (count == 1) {
                Theme.glow(g, px, py, pw, ph, 0xFFE45A, 0.65f);
            } else {
                Theme.glow(g, px, py, pw, ph, 0x00FF66, 0.8f);
            }

            drawLabel(g, key.label(), px, py, pw, ph);
        }
        renderLegend(g);
    }

    private void drawLabel(GuiGraphicsExtractor g, String label, int px, int py, int pw, int ph) {
        int textWidth = font.width(label);
        // Fits the label into the cap width minus 4 px, capped at 0.85; e.g. pw 40 and text width
        // 60 give 36/60 = 0.6. Math.max(1, ...) avoids dividing by zero on an empty label.
        float scale = Math.min(0.85f, (pw - 4f) / Math.max(1, textWidth));
        // The 0.4 floor keeps very long labels readable, even though they can then spill past the
        // cap edge.
        scale = Math.max(0.4f, scale);
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // Centers the scaled text; 8 is the assumed glyph height.
        pose.translate(px + (pw - textWidth * scale) / 2f, py + (ph - 8f * scale) / 2f);
        pose.scale(scale, scale);
        g.text(font, label, 0, 0, 0xFFE8E9F0, false);
        pose.popMatrix();
    }

    private void renderMouseBody(GuiGraphicsExtractor g) {
        // The outline is inflated 3 px on every side around the mouse area, and the label sits 11
        // px above it.
        int mx = Math.round(originX + KeyboardLayout.MOUSE_X * unit) - 3;
        int my = Math.round(originY + KeyboardLayout.MOUSE_Y * unit) - 3;
        int mw = Math.round(KeyboardLayout.MOUSE_W * unit) + 6;
        int mh = Math.round(KeyboardLayout.MOUSE_H * unit) + 6;
        Theme.border(g, mx, my, mw, mh, 0xFF262833);
        Component label = Component.translatable("dorrivex.mouse");
        g.text(font, label, mx + (mw - font.width(label)) / 2, my - 11, 0xFF9AA0B4, false);
    }

    private void renderLegend(GuiGraphicsExtractor g) {
        int ly = y + h - 14;
        int lx = x + 10;
        lx = legendEntry(g, lx, ly, 0x00FF66, Component.translatable("dorrivex.legend.free"));
        lx = legendEntry(g, lx, ly, 0xFFE45A, Component.translatable("dorrivex.legend.bound"));
        legendEntry(g, lx, ly, 0xFF4040, Component.translatable("dorrivex.legend.conflict"));
    }

    private int legendEntry(GuiGraphicsExtractor g, int lx, int ly, int rgb, Component label) {
        g.fill(lx, ly + 1, lx + 7, ly + 8, Theme.withAlpha(rgb, 0.9f));
        g.text(font, label, lx + 11, ly, 0xFF9AA0B4, false);
        // Returns the x for the next entry: 7 px swatch, 4 px gap, the label width, then 14 px
        // spacing, so the chained calls lay entries out left to right.
        return lx + 11 + font.width(label) + 14;
    }
}
