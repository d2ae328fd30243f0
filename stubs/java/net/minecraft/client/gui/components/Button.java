// Stand-in for Minecraft's Button (not served by any registry): only what Dorrivex calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A labelled button that runs its action when clicked. */
public final class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /**
     * Runs the action for any mouse button, with no active check and no click sound; the game's
     * Button reacts only to the left button while active, and plays a click.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        onPress.onPress(this);
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
        g.fill(x, y, x + width, y + height, isMouseOver(mouseX, mouseY) ? 0xFF5A5F73 : 0xFF3A3D4A);
        g.centeredText(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width;
        private int height;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
