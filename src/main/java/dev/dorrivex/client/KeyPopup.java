package dev.dorrivex.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Overlay for a single key: shows the bindings already on that key, an unbind
 * button per row, and a top-right "+" that turns the panel into a search over
 * all mappings so another may be added to the key.
 *
 * <p>While searching, typed text arrives through {@link #charTyped(CharacterEvent)}
 * and editing keys (backspace / escape) through {@link #keyPressed(KeyEvent)}.
 */
final class KeyPopup {

    private static final int WIDTH = 210;
    private static final int ROW_H = 18;
    private static final int SEARCH_H = 16;
    /** Search results visible at once; more scroll. */
    private static final int MAX_VISIBLE = 8;

    private final KeyboardLayout.VisualKey key;

    private int x;
    private int y;
    private int h;

    private boolean searching;
    /** Whether the search text field takes typed text. */
    private boolean searchFocused;
    private String query = "";
    private int resultScroll;
    /** Thumb-drag state for the result-list scrollbar. */
    private boolean scrollDragging;
    private double scrollGrabOffset;

    KeyPopup(KeyboardLayout.VisualKey key) {
        this.key = key;
    }

    boolean isSearching() {
        return searching;
    }

    /** Called each frame before rendering so x/y/h reflect the current binding count. */
    private void layout(int screenW, int screenH, int rowCount) {
        if (searching) {
            // Search mode has a fixed height: 32 + 16 + 6 + 8*18 + 16 = 214.
            h = 32 + SEARCH_H + 6 + MAX_VISIBLE * ROW_H + 16;
        } else {
            // At least one row is reserved so the empty-list message has room. For example, 3
            // bindings give 32 + 54 + 16 = 102.
            h = 32 + Math.max(1, rowCount) * ROW_H + 16;
        }
        // Capped to leave a 6-pixel margin above and below on short screens.
        h = Math.min(h, screenH - 12);
        x = (screenW - WIDTH) / 2;
        y = (screenH - h) / 2;
    }

    private List<KeyMapping> searchResults(BindingGraph graph) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        // Sorting a copy leaves the array from allMappings in its own order.
        KeyMapping[] all = graph.allMappings().clone();
        Arrays.sort(all);
        List<KeyMapping> out = new ArrayList<>();
        for (KeyMapping mapping : all) {
            // An empty query matches every mapping. Otherwise a mapping matches on its translated
            // name or category label, case-insensitive under Locale.ROOT.
            if (q.isEmpty()
                    || Component.translatable(mapping.getName()).getString().toLowerCase(Locale.ROOT).contains(q)
                    || mapping.getCategory().label().getString().toLowerCase(Locale.ROOT).contains(q)) {
                out.add(mapping);
            }
        }
        return out;
    }

    void render(GuiGraphicsExtractor g, int mouseX, int mouseY, int screenW, int screenH, Font font, BindingGraph graph) {
        List<KeyMapping> bindings = graph.bindingsFor(key.key());
        layout(screenW, screenH, bindings.size());

        // Fullscreen dim behind the popup + panel chrome.
        g.fill(0, 0, screenW, screenH, 0x90000000);
        Theme.panel(g, x, y, WIDTH, h, 0xF8101218);
        // Red glow when more than one mapping shares this key, green otherwise.
        Theme.glow(g, x, y, WIDTH, h, bindings.size() > 1 ? 0xFF4040 : 0x00FF66, 0.35f);

        // Title shows the key's display name.
        Component title = Component.translatable("dorrivex.popup.title", key.key().getDisplayName());
        g.centeredText(font, title, x + WIDTH / 2, y + 10, 0xFFE8E9F0);
        g.fill(x + 8, y + 24, x + WIDTH - 8, y + 25, 0xFF262833);

        if (searching) {
            renderSearch(g, mouseX, mouseY, font, graph);
        } else {
            renderBindings(g, mouseX, mouseY, font, bindings);
        }

        Component footer = Component.translatable(searching
                ? "dorrivex.popup.search_close" : "dorrivex.popup.close");
        float footerScale = 0.95f;
        // The width is scaled so the footer centers at its drawn size.
        int footerW = (int) (font.width(footer) * footerScale);
        float footerX = x + (WIDTH / 2.0f) - (footerW / 2.0f);
        g.pose().pushMatrix();
        g.pose().translate(footerX, y + h - 12);
        g.pose().scale(footerScale, footerScale);
        g.text(font, footer, 0, 0, 0xFF5C6172, false);
        g.pose().popMatrix();
    }

    private void renderBindings(GuiGraphicsExtractor g, int mouseX, int mouseY, Font font, List<KeyMapping> bindings) {
        // "+" add button
        int px = plusButtonX();
        boolean plusHovered = mouseX >= px && mouseX < px + 12 && mouseY >= y + 7 && mouseY < y + 19;
        g.fill(px, y + 7, px + 12, y + 19, Theme.withAlpha(0x00FF66, plusHovered ? 0.85f : 0.35f));
        g.centeredText(font, "+", px + 6, y + 9, 0xFFE8E9F0);

        if (bindings.isEmpty()) {
            g.centeredText(font, Component.translatable("dorrivex.popup.empty"),
                    x + WIDTH / 2, y + 32 + 4, 0xFF5C6172);
            return;
        }
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = y + 32 + i * ROW_H;
            // Unbind button.
            int bx = unbindButtonX();
            boolean hovered = mouseX >= bx && mouseX < bx + 12 && mouseY >= rowY + 3 && mouseY < rowY + 15;
            g.fill(bx, rowY + 3, bx + 12, rowY + 15, Theme.withAlpha(0xFF4040, hovered ? 0.85f : 0.35f));
            g.centeredText(font, "x", bx + 6, rowY + 5, 0xFFE8E9F0);
            // Binding label, scaled to fit the row so longer names don't spill onto the right-side x button.
            Component bindName = Component.translatable(bindings.get(i).getName());
            int nameAvailW = bx - 4 - (x + 12);
            int nameW = font.width(bindName);
            // Names only shrink, never grow. The available width is 210 - 38 = 172. The > 0 check
            // keeps the scale from going zero or negative.
            float nameScale = (nameW > nameAvailW && nameAvailW > 0) ? (float) nameAvailW / nameW : 1f;
            // Text is treated as 9 pixels tall, so scaled text stays vertically centered in its
            // 18-pixel row.
            float nameY = rowY + (ROW_H - 9 * nameScale) / 2f;
            g.pose().pushMatrix();
            g.pose().translate(x + 12, nameY);
            g.pose().scale(nameScale, nameScale);
            g.text(font, bindName, 0, 0, 0xFFE8E9F0, false);
            g.pose().popMatrix();
        }
    }

    private void renderSearch(GuiGraphicsExtractor g, int mouseX, int mouseY, Font font, BindingGraph graph) {
        int sx = x + 8;
        int sy = searchBoxTop();
        g.fill(sx, sy, x + WIDTH - 8, sy + SEARCH_H, 0xFF1C1E27);
        Theme.border(g, sx, sy, WIDTH - 16, SEARCH_H, Theme.withAlpha(0xFFE45A, searchFocused ? 0.8f : 0.35f));
        if (!searchFocused && query.isEmpty()) {
            g.text(font, Component.translatable("dorrivex.popup.search_hint"), sx + 4, sy + 4, 0xFF5C6172, false);
        } else {
            // The caret blinks, toggling every 400 ms.
            String caret = (searchFocused && System.currentTimeMillis() / 400 % 2 == 0) ? "_" : "";
            g.text(font, query + caret, sx + 4, sy + 4, 0xFFE8E9F0, false);
        }

        List<KeyMapping> results = searchResults(graph);
        // Clamp before indexing. Results shrink as the query changes, and the wheel does not clamp
        // the top end.
        clampResultScroll(results.size());
        int listTop = sy + SEARCH_H + 6;
        if (results.isEmpty()) {
            g.centeredText(font, Component.translatable("dorrivex.popup.no_matches"),
                    x + WIDTH / 2, listTop + 4, 0xFF5C6172);
            return;
        }
        for (int slot = 0; slot < MAX_VISIBLE && resultScroll + slot < results.size(); slot++) {
            KeyMapping mapping = results.get(resultScroll + slot);
            int rowY = listTop + slot * ROW_H;
            boolean hovered = mouseX >= x + 6 && mouseX < x + WIDTH - 6 && mouseY >= rowY && mouseY < rowY + ROW_H;
            if (hovered) {
                g.fill(x + 6, rowY, x + WIDTH - 6, rowY + ROW_H, 0x22FFFFFF);
            }
            // Name column on the left, key-chip column on the right; when either
            // text is too wide for its column, shrink the draw scale so columns
            // never cross.
            final int nameColW = 138;
            Component name = Component.translatable(mapping.getName());
            int nameW = font.width(name);
            float nameScale = (nameW > nameColW && nameColW > 0) ? (float) nameColW / nameW : 1f;
            float nameDrawY = rowY + (ROW_H - 9 * nameScale) / 2f;
            g.pose().pushMatrix();
            g.pose().translate(x + 12, nameDrawY);
            g.pose().scale(nameScale, nameScale);
            g.text(font, name, 0, 0, 0xFFE8E9F0, false);
            g.pose().popMatrix();

            // Key chip (right side) — scale too when the key name runs long.
            Component keyText = mapping.isUnbound()
                    ? Component.literal("—")
                    : mapping.getTranslatedKeyMessage();
            int keyColW = 52;
            int keyW = font.width(keyText);
            float keyScale = (keyW > keyColW && keyColW > 0) ? (float) keyColW / keyW : 1f;
            int scaledKeyW = (int) (keyW * keyScale);
            // Right-aligned 10 pixels from the panel edge, using the scaled width.
            float keyDrawX = x + WIDTH - 10 - scaledKeyW;
            float keyDrawY = rowY + (ROW_H - 9 * keyScale) / 2f;
            g.pose().pushMatrix();
            g.pose().translate(keyDrawX, keyDrawY);
            g.pose().scale(keyScale, keyScale);
            g.text(font, keyText, 0, 0, 0xFF5C6172, false);
            g.pose().popMatrix();
        }
        // Scrollbar on the right edge of the result area: drawn only when the
        // list overflows MAX_VISIBLE, so short lists stay clean.
        if (results.size() > MAX_VISIBLE) {
            int trackH = MAX_VISIBLE * ROW_H;
            int thumbH = Math.max(10, trackH * MAX_VISIBLE / results.size());
            // Thumb offset scales with scroll. With 20 results: thumbH = max(10, 144*8/20) = 57,
            // travel = 87, and at the last position (12) the thumb sits 87 below listTop. The
            // divisor is nonzero because this branch needs more than MAX_VISIBLE results.
            int thumbY = listTop + (trackH - thumbH) * resultScroll / (results.size() - MAX_VISIBLE);
            g.fill(x + WIDTH - 6, listTop, x + WIDTH - 2, listTop + trackH, Theme.withAlpha(0x00FF66, 0.12f));
            g.fill(x + WIDTH - 6, thumbY, x + WIDTH - 2, thumbY + thumbH,
                    Theme.withAlpha(0x00FF66, scrollDragging ? 0.85f : 0.5f));
        }
    }

    private void clampResultScroll(int resultCount) {
        // Keeps resultScroll in [0, count - 8]. With 8 or fewer results it is pinned to 0.
        resultScroll = Math.max(0, Math.min(resultScroll, Math.max(0, resultCount - MAX_VISIBLE)));
    }

    private int plusButtonX() {
        return x + WIDTH - 20;
    }

    private int unbindButtonX() {
        return x + WIDTH - 22;
    }

    private int searchBoxTop() {
        return y + 30;
    }

    private int searchBoxBottom() {
        return y + 30 + SEARCH_H;
    }

    /**
     * Returns {@code true} if the click landed outside the popup; clicks inside
     * are handled here and return {@code false}.
     */
    boolean mouseClicked(double mouseX, double mouseY, BindingGraph graph) {
        // Half-open bounds, matching the drawn panel. Returning true tells the caller the click
        // fell outside.
        if (mouseX < x || mouseX >= x + WIDTH || mouseY < y || mouseY >= y + h) {
            return true;
        }
        if (searching) {
            if (mouseX >= x + 8 && mouseX < x + WIDTH - 8
                    && mouseY >= searchBoxTop() && mouseY < searchBoxBottom()) {
                searchFocused = true;
                return false;
            }
            // Any click inside the panel but off the field unfocuses it, so typing stops going
            // into the query.
            searchFocused = false;
            List<KeyMapping> results = searchResults(graph);
            // Grab the scrollbar thumb, or jump-then-drag from a track click.
            clampResultScroll(results.size());
            int listTop = searchBoxBottom() + 6;
            int trackH = MAX_VISIBLE * ROW_H;
            // The hit zone (WIDTH-8 to WIDTH-1) is wider than the drawn track (WIDTH-6 to
            // WIDTH-2). It is tested before the rows, whose area overlaps it, so clicks in the
            // overlap go to the scrollbar.
            if (results.size() > MAX_VISIBLE
                    && mouseX >= x + WIDTH - 8 && mouseX < x + WIDTH - 1
                    && mouseY >= listTop && mouseY < listTop + trackH) {
                scrollDragging = true;
                int thumbH = Math.max(10, trackH * MAX_VISIBLE / results.size());
                int thumbY = listTop + (trackH - thumbH) * resultScroll / (results.size() - MAX_VISIBLE);
                if (mouseY >= thumbY && mouseY < thumbY + thumbH) {
                    scrollGrabOffset = mouseY - thumbY; // grabbed mid-thumb
                } else {
                    // A track click centers the thumb under the cursor and starts a drag from
                    // there.
                    scrollGrabOffset = thumbH / 2.0;    // track click centers the thumb
                    applyScrollbarDrag(mouseY, results.size());
                }
                return false;
            }
            for (int slot = 0; slot < MAX_VISIBLE && resultScroll + slot < results.size(); slot++) {
                int rowY = listTop + slot * ROW_H;
                if (mouseX >= x + 6 && mouseX < x + WIDTH - 6 && mouseY >= rowY && mouseY < rowY + ROW_H) {
                    // Binding a result closes search and resets the query and scroll.
                    graph.bind(results.get(resultScroll + slot), key.key());
                    exitSearch();
                    return false;
                }
            }
            return false;
        }
        // Bindings list mode
        int px = plusButtonX();
        if (mouseX >= px && mouseX < px + 12 && mouseY >= y + 7 && mouseY < y + 19) {
            // Focus the search field right away so typing goes straight into it.
            searching = true;
            searchFocused = true;
            return false;
        }
        List<KeyMapping> bindings = graph.bindingsFor(key.key());
        for (int i = 0; i < bindings.size(); i++) {
            int rowY = y + 32 + i * ROW_H;
            int bx = unbindButtonX();
            if (mouseX >= bx && mouseX < bx + 12 && mouseY >= rowY + 3 && mouseY < rowY + 15) {
                // Unbinding means binding to InputConstants.UNKNOWN.
                graph.bind(bindings.get(i), InputConstants.UNKNOWN);
                return false;
            }
        }
        return false;
    }

    /** Mouse wheel over the panel scrolls the result list (search mode only). */
    boolean mouseScrolled(double verticalAmount) {
        if (!searching) {
            return false;
        }
        // Wheel up gives a positive amount and moves toward the top. Each event moves exactly one
        // row, whatever its size. Only the lower bound is clamped here; the upper bound is clamped
        // when the next render or click calls clampResultScroll.
        resultScroll -= (int) Math.signum(verticalAmount);
        resultScroll = Math.max(0, resultScroll);
        return true;
    }

    /** Left-drag with the scrollbar thumb grabbed — route from the screen. */
    boolean mouseDragged(double mouseY, BindingGraph graph) {
        if (!scrollDragging) {
            return false;
        }
        List<KeyMapping> results = searchResults(graph);
        int count = results.size();
        // If the list has shrunk to fit since the grab, the drag ends.
        if (count <= MAX_VISIBLE) {
            scrollDragging = false;
            return false;
        }
        applyScrollbarDrag(mouseY, count);
        return true;
    }

    private void applyScrollbarDrag(double mouseY, int count) {
        int listTop = searchBoxBottom() + 6;
        int trackH = MAX_VISIBLE * ROW_H;
        int thumbH = Math.max(10, trackH * MAX_VISIBLE / count);
        double travel = trackH - thumbH;
        // This guards the division. Whenever count exceeds MAX_VISIBLE the thumb is shorter than
        // the 144-pixel track.
        if (travel <= 0) {
            return;
        }
        // This inverts the thumb formula above. With 20 results, grabbing the thumb 10 below its
        // top and dragging to listTop + 53.5 gives round(43.5 / 87 * 12) = 6.
        resultScroll = (int) Math.round((mouseY - scrollGrabOffset - listTop) / travel * (count - MAX_VISIBLE));
        clampResultScroll(count);
    }

    /** Left-button release — route from the screen to drop the thumb. */
    boolean mouseReleased() {
        if (!scrollDragging) {
            return false;
        }
        scrollDragging = false;
        return true;
    }

    /** Typed characters land here while searching; search narrows live. */
    boolean charTyped(CharacterEvent event) {
        if (!searching || !searchFocused) {
            return false;
        }
        String s = event.codepointAsString();
        // Control characters and empty strings are dropped, but the event is still consumed while
        // the field is focused.
        if (!s.isEmpty() && s.chars().noneMatch(Character::isISOControl)) {
            query += s;
            // The result set changed, so go back to the top.
            resultScroll = 0;
        }
        return true;
    }

    /** Key presses landing on the search panel — Backspace edits, Escape closes search. */
    boolean keyPressed(KeyEvent event) {
        if (!searching) {
            return false;
        }
        // Escape closes search whether or not the field has focus.
        if (event.key() == InputConstants.KEY_ESCAPE) {
            exitSearch();
            return true;
        }
        if (!searchFocused) {
            return false;
        }
        if (event.key() == InputConstants.KEY_BACKSPACE) {
            if (!query.isEmpty()) {
                query = query.substring(0, query.length() - 1);
                resultScroll = 0;
            }
            return true;
        }
        // Consuming every key while focused keeps typed letters from also reaching other handlers.
        return true; // swallow other keys while the search field is focused
    }

    private void exitSearch() {
        searching = false;
        searchFocused = false;
        query = "";
        resultScroll = 0;
    }
}
