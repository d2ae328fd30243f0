// Stand-in for Minecraft's renderer, GuiGraphicsExtractor (not served by any registry): only what Dorrivex
// calls, drawing for real into a BufferedImage.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

/** One frame in GUI pixels, drawn at the GUI scale; every draw goes through {@link #pose()} and the scissor. */
public final class GuiGraphicsExtractor {
    /** A 1920x1080 window at GUI scale 3 shows 640x360 GUI pixels. */
    private static final int SCALE = 3;

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** The scissor, in image pixels; null draws everywhere. */
    private Shape clip;
    private Font tooltipFont;
    private List<Component> tooltip = List.of();
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_RGB);
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public BufferedImage image() {
        return image;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        begin(argb).fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) {
            text(font, text, x + 1, y + 1, (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2, false);
        }
        Graphics2D g = begin(argb);
        g.setFont(font.awt);
        g.drawString(text, (float) x, y + (float) Font.ASCENT);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        centeredText(font, text.getString(), x, y, argb);
    }

    /** Clips later draws to the rectangle, as the pose places it now. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        clip = transform().createTransformedShape(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1));
    }

    public void disableScissor() {
        clip = null;
    }

    /** Kept until {@link #renderDeferredTooltip()}, so that the tooltip draws over the whole screen. */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltipFont = font;
        tooltip = List.copyOf(lines);
        tooltipX = x;
        tooltipY = y;
    }

    /** The tooltip this frame shows, for tests that hover. */
    public List<Component> tooltip() {
        return tooltip;
    }

    /** Called by the game once the screen has drawn. */
    public void renderDeferredTooltip() {
        if (tooltip.isEmpty()) {
            return;
        }
        pose.identity();
        clip = null;
        int w = 0;
        for (Component line : tooltip) {
            w = Math.max(w, tooltipFont.width(line));
        }
        int x = tooltipX + 12;
        int y = tooltipY - 12;
        fill(x - 3, y - 3, x + w + 3, y + tooltip.size() * 10 + 1, 0xF0100010);
        for (int i = 0; i < tooltip.size(); i++) {
            text(tooltipFont, tooltip.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        }
    }

    private AffineTransform transform() {
        AffineTransform t = AffineTransform.getScaleInstance(SCALE, SCALE);
        t.concatenate(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        return t;
    }

    /** Readies the graphics for a draw in this colour, under the current pose and scissor. */
    private Graphics2D begin(int argb) {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(clip);
        graphics.setTransform(transform());
        graphics.setColor(new Color(argb, true));
        return graphics;
    }
}
