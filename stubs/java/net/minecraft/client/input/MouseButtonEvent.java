// Stand-in for Minecraft's MouseButtonEvent (not served by any registry): only what Dorrivex calls.
package net.minecraft.client.input;

/** A mouse button event at a point in GUI pixels; button 0 is left, 1 right, 2 middle. */
public record MouseButtonEvent(double x, double y, int button) {
}
