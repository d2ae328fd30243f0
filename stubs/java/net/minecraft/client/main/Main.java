// Stand-in for the game's main class and window (Minecraft is not served by any registry): starts the game with
// a game folder, opens Key Binds the way the Controls screen does, and delivers input read from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * One input event a line, in GUI pixels, and a frame rendered after each:
 * move X Y | click X Y [BUTTON] | press X Y [BUTTON] | drag X Y | release X Y [BUTTON] |
 * scroll X Y AMOUNT | key GLFW_CODE | type TEXT | shot FILE.png
 */
public final class Main {
    private final Minecraft minecraft;
    private int mouseX;
    private int mouseY;
    /** The button last pressed, which a drag holds. */
    private int button;
    private GuiGraphicsExtractor frame;

    public Main(Minecraft minecraft) {
        this.minecraft = minecraft;
        render();
    }

    /** Arguments: the game folder, where options.txt is kept (default: run). */
    public static void main(String[] args) throws IOException {
        Minecraft minecraft = new Minecraft(Path.of(args.length > 0 ? args[0] : "run"));
        Screen controls = new Screen(Component.literal("Controls")) { };
        minecraft.setScreen(controls);
        minecraft.setScreen(new KeyBindsScreen(controls, minecraft.options));
        Main window = new Main(minecraft);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                window.handle(line);
            }
        }
    }

    /** Delivers one input line to the open screen, then renders the frame that follows it. */
    public GuiGraphicsExtractor handle(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        Screen screen = minecraft.screen;
        if (screen == null && !words[0].equals("shot")) {
            return render(); // with no screen open, input goes to the world, which is not here
        }
        switch (words[0]) {
            case "move" -> pointAt(words);
            case "press" -> {
                pointAt(words);
                button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), false);
            }
            case "release" -> {
                pointAt(words);
                int released = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, released));
            }
            case "click" -> {
                handle(line.replaceFirst("click", "press"));
                return handle(line.replaceFirst("click", "release"));
            }
            case "drag" -> {
                int fromX = mouseX;
                int fromY = mouseY;
                pointAt(words);
                screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, button), mouseX - fromX, mouseY - fromY);
            }
            case "scroll" -> {
                pointAt(words);
                screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
            }
            case "key" -> screen.keyPressed(new KeyEvent(Integer.parseInt(words[1])));
            case "type" -> line.trim().substring(4).trim().codePoints()
                    .forEach(c -> screen.charTyped(new CharacterEvent(c)));
            case "shot" -> ImageIO.write(frame.image(), "png", new File(words[1]));
            default -> throw new IllegalArgumentException("unknown input: " + line);
        }
        return render();
    }

    private void pointAt(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
    }

    private GuiGraphicsExtractor render() {
        frame = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.extractBackground(frame, mouseX, mouseY, 1f);
            screen.extractRenderState(frame, mouseX, mouseY, 1f);
            frame.renderDeferredTooltip();
        }
        return frame;
    }
}
