/*
 * Drives the Key Binds screen end to end. Each test builds a game in a temporary directory and
 * opens KeyBindsScreen over a plain parent. It then sends text commands (click, press, drag,
 * release, move, scroll, key, type) through window.handle, which returns a rendered frame and its
 * tooltip. Positions come from fixed constants or from helpers that read the screen's private list
 * and keyboard fields by reflection, so rowY and keyCentre follow the layout after scrolling or
 * filtering. Assertions read Options, the saved options.txt, the current screen, or hues sampled
 * from frames.
 */
package dev.dorrivex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job as a player does it: Key Binds opened as the Controls screen opens it, then input lines delivered
 * and frames rendered by the stand-in game, under the loader agent. Places are GUI pixels of 640x360.
 */
class DorrivexScreenTest {
    /** The binding list's columns (name, key box, reset mark, scrollbar) and the footer's buttons. */
    private static final int NAME_X = 450;
    private static final int BOX_X = 570;
    private static final int RESET_X = 610;
    private static final int SCROLLBAR_X = 628;
    /**
     * Footer clicks on the row at y 340, where Done (x 587) also sits.
     */
    private static final String RESET_ALL = "click 395 340";
    private static final String UNDO = "click 491 340";
    /** The centred key popup's "+" (one row: y 160, two rows: y 151), and its first row's "x". */
    private static final int POPUP_BUTTON_X = 411;
    /**
     * GLFW key codes, sent raw by the "key" command and by rebind.
     */
    private static final int KEY_G = 71;
    private static final int ESCAPE = 256;
    private static final int BACKSPACE = 259;

    @TempDir
    Path gameDir;
    private Minecraft minecraft;
    private Screen controls;
    /**
     * Turns each command line into input for the game and hands back what was rendered: an image
     * and a tooltip.
     */
    private Main window;

    @BeforeEach
    void openKeyBinds() {
        minecraft = new Minecraft(gameDir);
        controls = new Screen(Component.literal("Controls")) { };
        // The parent is shown first so that KeyBindsScreen opens from it, as Controls would open
        // it, and Done or Escape has a screen to return to.
        minecraft.setScreen(controls);
        minecraft.setScreen(new KeyBindsScreen(controls, minecraft.options));
        window = new Main(minecraft);
    }

    @Test
    void loaderStartsTheModAndKeyBindsOpensDorrivexScreen() {
        // Setup opened KeyBindsScreen, but a DorrivexScreen titled Key Binds is now current, and
        // the mod's entrypoint is the first the loader ran.
        assertInstanceOf(DorrivexClient.class, FabricLoader.clientEntrypoints().get(0));
        assertInstanceOf(DorrivexScreen.class, minecraft.screen);
        assertEquals("Key Binds", minecraft.screen.getTitle().getString());

        // An anonymous subclass stays as given: only KeyBindsScreen itself is swapped.
        Screen subclass = new KeyBindsScreen(controls, minecraft.options) { };
        minecraft.setScreen(subclass);
        assertSame(subclass, minecraft.screen);
    }

    @Test
    void keyCapsGlowByBindingCountAndTooltipNamesTheMappings() throws IOException {
        // The screen's own graph, taken by reflection, so a bind through it shows in the next
        // frame.
        BindingGraph graph = part("graph");
        graph.bind(mapping("key.jump"), InputConstants.getKey("key.keyboard.w"));
        // Moving the pointer to the top-left corner renders a frame with no key hovered.
        BufferedImage frame = window.handle("move 0 0").image();
        // W now carries forward and jump and glows red, H carries nothing and glows green, and Q
        // is expected yellow.
        assertEquals("red", glowOf(frame, "key.keyboard.w"));
        assertEquals("yellow", glowOf(frame, "key.keyboard.q"));
        assertEquals("green", glowOf(frame, "key.keyboard.h"));

        // The tooltip is the key's label, then one bulleted line per mapping on it, or "unbound"
        // when there is none.
        assertEquals(List.of("W", "\u2022 Walk Forwards", "\u2022 Jump"), tooltipOver("key.keyboard.w"));
        assertEquals(List.of("H", "unbound"), tooltipOver("key.keyboard.h"));
    }

    @Test
    void listIsSortedUnderHeadersShowsConflictsRedAndScrolls() throws IOException {
        // Within each header, rows follow KeyMapping.compareTo: category order first, then shown
        // name.
        assertEquals(List.of("header", "key.jump", "key.sneak", "key.sprint", "key.left", "key.right", "key.back",
                "key.forward", "header", "key.attack", "key.pickItem", "key.use"), rowsInView());

        rebind("key.sneak", 32); // Space, Jump's key
        BufferedImage frame = window.handle("move 0 0").image();
        // The sample runs from BOX_X - 28 across 58 columns, the width of the key box, so it picks
        // up the box's hue. Sneak now shares Space and turns red, while sprint stays yellow.
        assertEquals("red", colourIn(frame, BOX_X - 28, rowY("key.sneak"), 58));
        assertEquals("yellow", colourIn(frame, BOX_X - 28, rowY("key.sprint"), 58));

        // One notch down scrolls 22 pixels, the height of one row.
        window.handle("scroll 500 200 -1");
        assertEquals(22, list().getScroll());
        // Dragging the thumb from near the top to the bottom of the track scrolls to the end of
        // the list.
        window.handle("press " + SCROLLBAR_X + " 60");
        window.handle("drag " + SCROLLBAR_X + " 340");
        window.handle("release " + SCROLLBAR_X + " 340");
        assertEquals("key.togglePerspective", list().hit(NAME_X, 316).mapping().getName());
        // rowY points 3 pixels into the row. Adding 24 passes a normal row's 22 pixels and still
        // hits the same mapping, so that row is taller.
        int wrapped = rowY("key.spectatorOutlines") + 24; // a long name takes two lines
        assertEquals("key.spectatorOutlines", list().hit(NAME_X, wrapped).mapping().getName());
    }

    @Test
    void searchFiltersByNameKeyOrCategoryAndSurvivesReinit() throws IOException {
        // Each query matches a different field: "slot 9" a shown name, "left shift" a bound key's
        // name, "miscellaneous" a category.
        window.handle("type slot 9");
        assertEquals(List.of("key.hotbar.9"), shownMappings());
        retype("left shift");
        assertEquals(List.of("key.sneak"), shownMappings());
        retype("miscellaneous");
        // Counts only the mappings in view, since shownMappings reads the visible band.
        assertEquals(7, shownMappings().size());

        retype("o");
        // Two notches give a scroll of 2 × 22 = 44, which init must keep along with the filter.
        window.handle("scroll 500 200 -2");
        List<String> shown = shownMappings();
        minecraft.screen.init(minecraft, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT); // as on a window resize
        assertEquals(44, list().getScroll());
        assertEquals(shown, shownMappings());
    }

    @Test
    void listeningBindsAKeyUnbindsOnEscapeAndBindsAMouseButton() throws IOException {
        rebind("key.jump", KEY_G);
        assertEquals("key.keyboard.g", keyOf("key.jump"));
        // Escape while listening unbinds the mapping instead of closing the screen.
        rebind("key.jump", ESCAPE);
        assertTrue(mapping("key.jump").isUnbound());
        assertInstanceOf(DorrivexScreen.class, minecraft.screen);

        // Clicking the key box starts listening, so the next click is taken as the binding: mouse
        // button index 4 binds as key.mouse.5.
        window.handle("click " + BOX_X + " " + rowY("key.jump"));
        window.handle("click 300 300 4");
        assertEquals("key.mouse.5", keyOf("key.jump"));
    }

    @Test
    void resetMarkRestoresThatMappingsDefault() throws IOException {
        rebind("key.jump", KEY_G);
        rebind("key.sneak", KEY_G);
        // Sneak also holds G, so resetting must touch only jump's row.
        window.handle("click " + RESET_X + " " + rowY("key.jump"));
        assertEquals("key.keyboard.space", keyOf("key.jump"));
        assertEquals("key.keyboard.g", keyOf("key.sneak"));
    }

    @Test
    void draggingANameOntoAKeyBindsItAndElsewhereOrEscapeCancels() throws IOException {
        String h = keyCentre("key.keyboard.h");
        window.handle("press " + NAME_X + " " + rowY("key.jump"));
        window.handle("drag " + h);
        window.handle("release " + h);
        assertEquals("key.keyboard.h", keyOf("key.jump"));

        window.handle("press " + NAME_X + " " + rowY("key.sneak"));
        // Released away from any key, this drag binds nothing.
        window.handle("drag 300 20");
        window.handle("release 300 20");
        window.handle("press " + NAME_X + " " + rowY("key.sneak"));
        window.handle("drag " + h);
        // Escape in mid-drag cancels it, so the release over H binds nothing and sneak keeps its
        // default.
        window.handle("key " + ESCAPE);
        window.handle("release " + h);
        assertEquals("key.keyboard.left.shift", keyOf("key.sneak"));
        assertInstanceOf(DorrivexScreen.class, minecraft.screen);
    }

    @Test
    void keyPopupUnbindsWithXAndClosesOnOutsideClickOrEscape() throws IOException {
        window.handle("click " + keyCentre("key.keyboard.w"));
        // W has one mapping, so the popup has one row, and its "x" at y 188 unbinds forward.
        window.handle("click " + POPUP_BUTTON_X + " 188");
        assertTrue(mapping("key.forward").isUnbound());
        // A click outside closes the popup, and the tooltip over W then reads unbound.
        window.handle("click 20 20");
        assertEquals(List.of("W", "unbound"), tooltipOver("key.keyboard.w"));

        window.handle("click " + keyCentre("key.keyboard.w"));
        assertEquals(List.of(), tooltipOver("key.keyboard.w")); // no tooltip under the popup
        window.handle("key " + ESCAPE);
        assertEquals(List.of("W", "unbound"), tooltipOver("key.keyboard.w"));
    }

    @Test
    void popupSearchBindsTheClickedResultToTheKey() throws IOException {
        window.handle("click " + keyCentre("key.keyboard.h"));
        // H is unbound, so "+" sits at y 160 and opens the popup's search.
        window.handle("click " + POPUP_BUTTON_X + " 160");
        window.handle("type hotx");
        // The query is left as "hot". After one notch of scrolling, the first result shown is
        // key.hotbar.2.
        window.handle("key " + BACKSPACE);
        window.handle("scroll 300 200 -1");
        window.handle("click 300 134"); // the first result shown
        assertEquals("key.keyboard.h", keyOf("key.hotbar.2"));

        window.handle("click " + POPUP_BUTTON_X + " 160");
        window.handle("type inventory"); // twelve results, from Drop Selected Item
        // There are twelve results with eight in view. The foot of the scrollbar shows results 5
        // to 12, and the sixth of these, result 10, is key.hotbar.9.
        window.handle("click 421 268"); // the foot of the results' scrollbar: the last eight show
        window.handle("click 300 224"); // the sixth of them
        assertEquals("key.keyboard.h", keyOf("key.hotbar.9"));

        // H now has two mappings, so "+" has moved up to y 151.
        window.handle("click " + POPUP_BUTTON_X + " 151");
        window.handle("key " + ESCAPE);
        assertEquals(List.of(), tooltipOver("key.keyboard.h")); // Escape left the search, not the popup
        window.handle("key " + ESCAPE);
        // The second Escape closes the popup, and H's tooltip then lists its label and its two
        // mappings.
        assertEquals(3, tooltipOver("key.keyboard.h").size());
    }

    @Test
    void resetAllRestoresEveryDefaultAsOneUndoableStep() throws IOException {
        rebind("key.jump", KEY_G);
        // Escape while listening leaves sneak unbound, the state that undo must bring back.
        rebind("key.sneak", ESCAPE);
        window.handle(RESET_ALL);
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            assertTrue(mapping.isDefault(), mapping.getName());
        }
        // One undo restores both changes made before Reset All.
        window.handle(UNDO);
        assertEquals("key.keyboard.g", keyOf("key.jump"));
        assertTrue(mapping("key.sneak").isUnbound());
    }

    @Test
    void undoRevertsTheLastChange() throws IOException {
        rebind("key.jump", KEY_G);
        // Only this unbind is undone, so jump returns to G and not to its default.
        rebind("key.jump", ESCAPE);
        window.handle(UNDO);
        assertEquals("key.keyboard.g", keyOf("key.jump"));
    }

    @Test
    void doneOrEscapeReturnsToTheParentAndSavesTheBindings() throws IOException {
        rebind("key.jump", KEY_G);
        // The Done button. Leaving saves options.txt, whose line key_key.jump:key.keyboard.g
        // records the bind.
        window.handle("click 587 340");
        assertSame(controls, minecraft.screen);
        assertTrue(Files.readAllLines(gameDir.resolve("options.txt")).contains("key_key.jump:key.keyboard.g"));

        minecraft.setScreen(new KeyBindsScreen(controls, minecraft.options));
        // Escape from a freshly opened screen leaves the same way.
        window.handle("key " + ESCAPE);
        assertSame(controls, minecraft.screen);
    }

    // --- what the player sees, found through the screen's own parts ---

    private void rebind(String mappingName, int glfwKey) throws IOException {
        // Clicks the key box to start listening, then presses the key. If the row is not in view,
        // rowY fails the test first.
        window.handle("click " + BOX_X + " " + rowY(mappingName));
        window.handle("key " + glfwKey);
    }

    private void retype(String text) throws IOException {
        // Twenty Backspaces clear any query of up to twenty characters; longer text would leave
        // its start behind.
        window.handle("click 520 35"); // the search box
        for (int i = 0; i < 20; i++) {
            window.handle("key " + BACKSPACE);
        }
        window.handle("type " + text);
    }

    private KeyMapping mapping(String name) {
        // Searches by name; an unknown name fails the test and reports that name.
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.getName().equals(name)) {
                return mapping;
            }
        }
        throw new AssertionError(name);
    }

    private String keyOf(String mappingName) {
        return BindingGraph.boundKeyOf(mapping(mappingName)).getName();
    }

    @SuppressWarnings("unchecked")
    private <T> T part(String field) {
        try {
            // Reads a private field of the current screen by name; a missing field fails the test
            // as an AssertionError.
            Field f = DorrivexScreen.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(minecraft.screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private BindingListPanel list() {
        return part("list");
    }

    /** A point just inside the row of that mapping, as the list shows it now. */
    private int rowY(String mappingName) {
        // Steps one GUI pixel at a time from y 48 to 321 along the name column and returns the
        // row's first pixel plus 3, a point just inside the row.
        for (int y = 48; y < 322; y++) {
            BindingListPanel.Hit hit = list().hit(NAME_X, y);
            if (hit != null && hit.mapping().getName().equals(mappingName)) {
                return y + 3;
            }
        }
        throw new AssertionError(mappingName + " is not in view");
    }

    /** The list's rows in view, top down: each mapping's name, or "header". */
    private List<String> rowsInView() {
        List<String> rows = new ArrayList<>();
        for (int y = 48; y < 322; y++) {
            BindingListPanel.Hit hit = list().hit(NAME_X, y);
            // Any pixel with no hit reads as "header". Equal neighbours merge, so each row or
            // header appears once however tall it is.
            String row = hit == null ? "header" : hit.mapping().getName();
            if (rows.isEmpty() || !rows.get(rows.size() - 1).equals(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private List<String> shownMappings() {
        List<String> rows = rowsInView();
        rows.removeIf("header"::equals);
        return rows;
    }

    /** "X Y" of the centre of that key's cap; with {@link #leftEdge}, from the screen's keyboard. */
    private String keyCentre(String keyName) {
        int[] box = keyBox(keyName);
        // The midpoint of the box: a cap from x 100 to 120 gives 110.
        return (box[0] + box[2]) / 2 + " " + (box[1] + box[3]) / 2;
    }

    private int[] keyBox(String keyName) {
        KeyboardPanel keyboard = part("keyboard");
        // Starts inverted so that the first matching pixel sets all four bounds. With no match the
        // box stays {MAX_VALUE, MAX_VALUE, 0, 0}, and keyCentre then gives a point far off screen.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0};
        // Probes every GUI pixel with keyAt and keeps the smallest and largest x and y that land
        // on the key, which is 640 × 360 lookups per call.
        for (int y = 0; y < Minecraft.GUI_HEIGHT; y++) {
            for (int x = 0; x < Minecraft.GUI_WIDTH; x++) {
                KeyboardLayout.VisualKey key = keyboard.keyAt(x, y);
                if (key != null && key.key().getName().equals(keyName)) {
                    box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    private List<String> tooltipOver(String keyName) throws IOException {
        List<String> lines = new ArrayList<>();
        // Moving over the key's centre renders a frame and yields its tooltip lines; an empty list
        // means none was drawn.
        for (Component line : window.handle("move " + keyCentre(keyName)).tooltip()) {
            lines.add(line.getString());
        }
        return lines;
    }

    private String glowOf(BufferedImage frame, String keyName) {
        int[] box = keyBox(keyName);
        // Three columns starting one pixel left of the cap's leftmost pixel, and six rows around
        // its middle, to take in the glow drawn along the cap's edge.
        return colourIn(frame, box[0] - 1, (box[1] + box[3]) / 2 - 3, 3);
    }

    /** The hue of the most saturated pixel in six rows of GUI pixels from (x, y): the strongest glow or text there. */
    private static String colourIn(BufferedImage frame, int x, int y, int width) {
        int best = 0;
        int bestSaturation = -1;
        // The frame holds three pixels per GUI pixel, so width GUI columns become width × 3 frame
        // columns, and 18 frame rows make six GUI rows.
        for (int px = x * 3; px < (x + width) * 3; px++) {
            for (int py = y * 3; py < y * 3 + 18; py++) {
                int rgb = frame.getRGB(px, py);
                int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
                // Saturation is the largest channel minus the smallest, so grey panels score near
                // 0 and neon scores high. On a tie, the first pixel found is kept.
                int saturation = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                if (saturation > bestSaturation) {
                    bestSaturation = saturation;
                    best = rgb;
                }
            }
        }
        int r = best >> 16 & 0xFF, g = best >> 8 & 0xFF;
        // Blue is ignored. For example, (255, 60, 60) is red since 255 > 120, (60, 255, 60) is
        // green, and (230, 200, 40) is yellow because neither red nor green is more than double
        // the other.
        return r > 2 * g ? "red" : g > 2 * r ? "green" : "yellow";
    }
}
