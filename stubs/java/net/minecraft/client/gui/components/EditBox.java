// Stand-in for Minecraft's EditBox (not served by any registry): only what Dorrivex calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A one-line text field: typing appends while focused, Backspace deletes, every change reaches the responder. */
public final class EditBox extends AbstractWidget {
    private String value = "";
    private Component hint;
    private Consumer<String> responder = value -> { };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String value) {
        this.value = value;
        responder.accept(value);
    }

    /**
     * Appends each typed character at the end with no length limit; the game's EditBox inserts at
     * the cursor and keeps the text within its maximum length, 32 by default.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!focused) {
            return false;
        }
        setValue(value + event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused || event.key() != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) {
            return false;
        }
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
        g.fill(x, y, x + width, y + height, focused ? 0xFFE0E0E0 : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null;
        String caret = focused ? "_" : "";
        g.text(font, showHint ? caret + hint.getString() : value + caret, x + 4, y + (height - 8) / 2,
                showHint ? 0xFF707070 : 0xFFE0E0E0, true);
    }
}
