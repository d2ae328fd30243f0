/*
 * Lays out, draws and hit-tests a scrollable, filterable list of key mappings grouped under
 * category headers. The constructor sorts a copy of the graph's mappings once, and rebuildRows
 * flattens the matching ones into header and entry rows. Entry heights depend on the current width
 * through layoutName, so contentHeight, clampScroll, render, hit and the scrollbar methods all
 * walk the same rows with the same cursor arithmetic, starting six pixels below the top minus the
 * truncated scroll. Until setBounds supplies a non-zero width, every entry is measured at ROW_H.
 */
package dev.dorrivex.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Zoned binding list: name zone · key box · reset zone. Category rows are section headers
 * and scroll with their bindings. Owns its scroll state. */
final class BindingListPanel {

    /**
     * Horizontal regions of an entry row reported by hit; header rows have no zones.
     */
    enum Zone { NAME, KEY_BOX, RESET }

    /**
     * Result of hit: the mapping under the pointer and which of its zones was hit.
     */
    record Hit(KeyMapping mapping, Zone zone) {}

    /** Name rendering layout for one binding: {@code line1} always, {@code line2} only when two lines are needed.
     * {@code scale} is applied to fit within the key-box's left padding. Two-line layout only occurs when
     * scaling to {@link #MIN_NAME_SCALE} fails. */
    private record NameLayout(String line1, String line2, float scale) {
        /**
         * Single-line layouts are built with an empty line2, so an empty second line is what marks
         * them.
         */
        boolean isTwoLine() { return !line2.isEmpty(); }
    }

    /**
     * Heights in pixels; ROW_H also serves as the distance of one wheel notch in scrollBy.
     */
    private static final int ROW_H = 22;
    private static final int ROW_H_2L = 28;
    private static final int HEADER_H = 26;
    /**
     * The key box sits directly left of the reset slot of width RESET_W, whose right edge is
     * rowRight().
     */
    private static final int BOX_W = 58;
    private static final int BOX_H = 16;
    private static final int SCROLLBAR_W = 4;
    private static final int RESET_W = 20;

    /** Smallest scale tried for a single-line name; names that still don't fit wrap to two lines instead. */
    private static final float MIN_NAME_SCALE = 0.85f;

    /**
     * Headers take no stripe and are never returned by hit.
     */
    private sealed interface Row {
        record Header(Component label) implements Row {}
        record Entry(KeyMapping mapping) implements Row {}
    }

    private final Font font;
    private final BindingGraph graph;
    /**
     * Headers appear once per category only if this ordering keeps each category's mappings
     * together; otherwise each run would get its own header.
     */
    private final KeyMapping[] sorted;
    private final List<Row> rows = new ArrayList<>();

    private String filter = "";
    private int x, y, w, h;
    /**
     * Pixels of content scrolled past the top, kept by clampScroll within 0 to contentHeight() -
     * h.
     */
    private double scroll;
    /**
     * Distance from the thumb top to the pointer when a drag starts, so the same thumb point stays
     * under the pointer.
     */
    private double scrollGrabOffset;
    private boolean scrollDragging;

    BindingListPanel(Font font, BindingGraph graph) {
        this.font = font;
        this.graph = graph;
        // Sorting a clone leaves the graph's own array order untouched.
        this.sorted = graph.allMappings().clone();
        Arrays.sort(this.sorted);
        rebuildRows();
    }

    void setFilter(String query) {
        // Null counts as an empty query; for example "  Jump " is stored as "jump". Scroll is
        // re-clamped because the list may have shrunk.
        this.filter = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        rebuildRows();
        clampScroll();
    }

    private void rebuildRows() {
        rows.clear();
        // Starting from null forces a header before the first match; skipped mappings leave
        // lastCategory unchanged, so a header only precedes the first matching entry of each
        // category run.
        KeyMapping.Category lastCategory = null;
        for (KeyMapping mapping : sorted) {
            if (!matchesFilter(mapping)) {
                continue;
            }
            if (!mapping.getCategory().equals(lastCategory)) {
                lastCategory = mapping.getCategory();
                rows.add(new Row.Header(lastCategory.label()));
            }
            rows.add(new Row.Entry(mapping));
        }
    }

    /** Filters on the *translated* name too, so searching localised text matches what the user sees in the list. */
    private boolean matchesFilter(KeyMapping mapping) {
        if (filter.isEmpty()) {
            return true;
        }
        // A match on any of the three strings keeps the row, so typing a category label lists all
        // its bindings and typing a key label lists every binding on that key.
        return Component.translatable(mapping.getName()).getString().toLowerCase(Locale.ROOT).contains(filter)
                || mapping.getTranslatedKeyMessage().getString().toLowerCase(Locale.ROOT).contains(filter)
                || mapping.getCategory().label().getString().toLowerCase(Locale.ROOT).contains(filter);
    }

    /** Returns a name layout (full-scale single line, shrunk single line, or two lines).
     * The wrap is greedy: the last space that still fits on line 1 splits. */
    private NameLayout layoutName(KeyMapping mapping) {
        // With no width yet, nothing can be measured, so the full name is used at scale 1.
        if (w == 0) {
            return new NameLayout(Component.translatable(mapping.getName()).getString(), "", 1.0f);
        }
        // availW runs from the name inset at x + 10 to 4 px before the key box; with x = 0 and w =
        // 300, rowRight is 288, boxX is 210 and availW is 196.
        int boxX = rowRight() - RESET_W - BOX_W;
        int availW = (boxX - 4) - (x + 10);
        if (availW <= 0) {
            return new NameLayout(Component.translatable(mapping.getName()).getString(), "", 1.0f);
        }
        String name = Component.translatable(mapping.getName()).getString();
        int nameW = font.width(name);
        if (nameW <= availW) {
            return new NameLayout(name, "", 1.0f);
        }
        // With availW 196, a 220 px name fits at 0.85 (187 px), while a 240 px name (204 px) falls
        // through to wrapping.
        if (nameW * MIN_NAME_SCALE <= availW) {
            return new NameLayout(name, "", MIN_NAME_SCALE);
        }
        // Each fitting space overwrites splitAt, so the last one wins; starting at index 1 means
        // splitAt > 0 only when a space was found. The space itself lands on neither line.
        int splitAt = -1;
        for (int i = 1; i < name.length(); i++) {
            if (name.charAt(i) == ' ' && font.width(name.substring(0, i)) <= availW) {
                splitAt = i;
            }
        }
        if (splitAt > 0) {
            String line1 = name.substring(0, splitAt);
            String line2 = name.substring(splitAt + 1);
            int line2W = font.width(line2);
            float scale = (line2W > availW && availW > 0) ? (float) availW / line2W : 1.0f;
            return new NameLayout(line1, line2, scale);
        }
        // No fitting space, such as one long word: the single line is shrunk to fit, which can go
        // below MIN_NAME_SCALE.
        float scale = availW > 0 ? Math.min(1.0f, (float) availW / font.width(name)) : 1.0f;
        return new NameLayout(name, "", scale);
    }

    /**
     * Recomputes the layout, with its font measurements, on every call from contentHeight, render
     * and hit.
     */
    private int entryHeight(KeyMapping mapping) {
        if (w == 0) {
            return ROW_H;
        }
        return layoutName(mapping).isTwoLine() ? ROW_H_2L : ROW_H;
    }

    private int rowHeight(Row row) {
        return row instanceof Row.Entry e ? entryHeight(e.mapping()) : HEADER_H;
    }

    void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        clampScroll();
    }

    double getScroll() {
        return scroll;
    }

    void setScroll(double scroll) {
        this.scroll = scroll;
        clampScroll();
    }

    void setScrollDragging(boolean dragging) {
        this.scrollDragging = dragging;
    }

    boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    void scrollBy(double verticalAmount) {
        // A positive amount, wheel up, lowers scroll toward the top by ROW_H pixels per notch.
        scroll -= verticalAmount * ROW_H;
        clampScroll();
    }

    private int contentHeight() {
        // The 6 px top padding matches the y + 6 starting cursor in render and hit.
        int total = 6;
        for (Row row : rows) {
            total += rowHeight(row);
        }
        return total;
    }

    private void clampScroll() {
        // The inner max keeps the upper bound non-negative, so a list shorter than the panel is
        // pinned at 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, contentHeight() - h)));
    }

    private int rowRight() {
        // Leaves 8 px plus the scrollbar width clear on the right; the track itself is drawn at x
        // + w - 6.
        return x + w - 8 - SCROLLBAR_W;
    }

    void render(GuiGraphicsExtractor g, int mouseX, int mouseY, KeyMapping listening) {
        Theme.panel(g, x, y, w, h, 0xE60F1015);
        // Clipping one pixel inside the panel cuts off rows that are only partly visible.
        g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);

        int cursor = y + 6 - (int) scroll;
        int stripe = 0;
        for (Row row : rows) {
            int rowH = rowHeight(row);
            // Only rows overlapping the panel are drawn, but cursor and stripe still advance for
            // every row, so positions and striping do not change with scroll.
            if (cursor + rowH > y && cursor < y + h) {
                if (row instanceof Row.Header header) {
                    g.text(font, header.label(), x + 8, cursor + 8 + 2, 0xFF00FF66, false);
                    g.fill(x + 8, cursor + HEADER_H - 4, rowRight(), cursor + HEADER_H - 3, 0xFF262833);
                } else if (row instanceof Row.Entry entry) {
                    renderEntry(g, entry.mapping(), cursor, rowH, mouseX, mouseY, stripe % 2 == 1, listening);
                }
            }
            // Only entries count, so every second entry among the filtered ones is striped
            // regardless of the headers between them.
            if (row instanceof Row.Entry) {
                stripe++;
            }
            cursor += rowH;
        }
        g.disableScissor();
        renderScrollbar(g);
    }

    private void renderEntry(GuiGraphicsExtractor g, KeyMapping mapping, int top, int rowH,
                             int mouseX, int mouseY, boolean striped, KeyMapping listening) {
        // Also requiring the pointer inside the panel stops a partly hidden row from highlighting
        // when the pointer is outside the clip.
        boolean rowHovered = contains(mouseX, mouseY) && mouseY >= top && mouseY < top + rowH;
        if (striped) {
            g.fill(x + 4, top, rowRight(), top + rowH, 0x14FFFFFF);
        }
        if (rowHovered) {
            g.fill(x + 4, top, rowRight(), top + rowH, 0x22FFFFFF);
        }

        int boxX = rowRight() - RESET_W - BOX_W;
        int boxY = top + (rowH - BOX_H) / 2;
        int nameX = x + 10;

        NameLayout nameLayout = layoutName(mapping);
        // Text height is taken as 9 px times the scale, truncated: 7 at 0.85. Two lines at scale 1
        // make 9 + 2 + 9 = 20, starting 4 px down in a 28 px row.
        int scaledLineH = (int) (9 * nameLayout.scale());
        int lineGap = 2;
        int totalTextH = nameLayout.isTwoLine() ? (scaledLineH * 2 + lineGap) : scaledLineH;
        int textStartY = top + (rowH - totalTextH) / 2;

        // Each line gets its own push/pop so its translate and scale do not leak into the key box
        // or reset drawing.
        g.pose().pushMatrix();
        g.pose().translate(nameX, textStartY);
        g.pose().scale(nameLayout.scale(), nameLayout.scale());
        g.text(font, nameLayout.line1(), 0, 0, 0xFFE8E9F0, false);
        g.pose().popMatrix();

        if (nameLayout.isTwoLine()) {
            g.pose().pushMatrix();
            g.pose().translate(nameX, textStartY + scaledLineH + lineGap);
            g.pose().scale(nameLayout.scale(), nameLayout.scale());
            g.text(font, nameLayout.line2(), 0, 0, 0xFFE8E9F0, false);
            g.pose().popMatrix();
        }

        boolean conflicted = graph.isConflicted(mapping);
        g.fill(boxX, boxY, boxX + BOX_W, boxY + BOX_H, 0xFF1C1E27);
        // Identity check: the mapping awaiting a key press shows a pulsing placeholder instead of
        // its key label.
        if (mapping == listening) {
            Theme.glow(g, boxX, boxY, BOX_W, BOX_H, 0xFFE45A, 0.5f + 0.5f * Theme.pulse());
            g.centeredText(font, "> ? <", boxX + BOX_W / 2, boxY + 4, 0xFFFFE45A);
        } else {
            // A conflict overrides the bound and unbound colours and also gets a more opaque
            // border.
            int borderRgb = conflicted ? 0xFF4040 : (mapping.isUnbound() ? 0x00FF66 : 0xFFE45A);
            Theme.border(g, boxX, boxY, BOX_W, BOX_H, Theme.withAlpha(borderRgb, conflicted ? 0.9f : 0.45f));
            Component keyText = mapping.getTranslatedKeyMessage();
            int color = conflicted ? 0xFFFF4040 : (mapping.isUnbound() ? 0xFF5C6172 : 0xFFE8E9F0);
            // Clamp the key label inside the box so a long name (e.g. "Mouse Button 24") scales down
            // rather than overflowing the right edge.
            int keyInnerW = BOX_W - 6;
            int rawKeyW = font.width(keyText);
            // For example, a 78 px label in the 52 px inner width scales to 0.667 and is centred
            // with 3 px to spare on each side.
            float keyScale = rawKeyW > keyInnerW ? (float) keyInnerW / rawKeyW : 1.0f;
            int scaledKeyW = (int) (rawKeyW * keyScale);
            float keyX = boxX + (BOX_W - scaledKeyW) / 2.0f;
            float keyY = boxY + (BOX_H - 9 * keyScale) / 2.0f;
            g.pose().pushMatrix();
            g.pose().translate(keyX, keyY);
            g.pose().scale(keyScale, keyScale);
            g.text(font, keyText, 0, 0, color, false);
            g.pose().popMatrix();
        }

        // The reset glyph is drawn only for non-default mappings, the same condition hit uses for
        // RESET.
        if (!mapping.isDefault()) {
            float resetScale = 2.0f;
            int slotX = rowRight() - RESET_W;
            // Width is measured at scale 1 and then doubled so the enlarged glyph can be centred
            // in the 20 px slot.
            int charW = (int) (font.width("\u21ba") * resetScale);
            int charH = (int) (9 * resetScale);
            float iconX = slotX + (RESET_W - charW) / 2.0f;
            float iconY = top + (rowH - charH) / 2.0f;
            boolean resetHovered = rowHovered && mouseX >= slotX && mouseX < rowRight();
            g.pose().pushMatrix();
            g.pose().translate(iconX, iconY);
            g.pose().scale(resetScale, resetScale);
            g.text(font, "\u21ba", 0, 0, resetHovered ? 0xFFE8E9F0 : 0xFF5C6172, false);
            g.pose().popMatrix();
        }
    }

    private void renderScrollbar(GuiGraphicsExtractor g) {
        int content = contentHeight();
        // Besides skipping the bar when everything fits, this keeps thumbTop from dividing by a
        // zero content - h.
        if (content <= h) {
            return;
        }
        int trackX = x + w - 6;
        int thumbH = thumbHeight(content);
        int thumbY = thumbTop(content, thumbH);
        g.fill(trackX, y + 2, trackX + SCROLLBAR_W, y + h - 2, 0xFF1C1E27);
        // The thumb starts 2 px down and its bottom is clamped to the track's bottom.
        g.fill(trackX, thumbY + 2, trackX + SCROLLBAR_W, Math.min(thumbY + thumbH, y + h - 2),
                Theme.withAlpha(0x00FF66, scrollDragging ? 0.85f : 0.5f));
    }

    private int thumbHeight(int content) {
        // Proportional to the visible fraction, at least 16 px: h = 200 and content = 800 give 50.
        return Math.max(16, h * h / content);
    }

    private int thumbTop(int content, int thumbH) {
        // Maps scroll from 0 to content - h onto offsets from 0 to h - thumbH; with the numbers
        // above and scroll 300, the thumb sits at y + 75.
        return y + (int) ((h - thumbH) * (scroll / (content - h)));
    }

    boolean scrollbarContains(double mouseX, double mouseY) {
        // The hit strip is the right 10 px, wider than the 4 px track drawn, and only active while
        // a scrollbar is shown.
        return contentHeight() > h && mouseX >= x + w - 10 && mouseX < x + w
                && mouseY >= y && mouseY < y + h;
    }

    /** Grabs the thumb on a press, or centres it on {@code mouseY} when pressed on the bare track. */
    void startScrollbarDrag(double mouseY) {
        int content = contentHeight();
        if (content <= h) {
            return;
        }
        int thumbH = thumbHeight(content);
        int thumbY = thumbTop(content, thumbH);
        // A press on the thumb keeps its offset; a press on the track centres the thumb under the
        // pointer and jumps there at once.
        if (mouseY >= thumbY && mouseY < thumbY + thumbH) {
            scrollGrabOffset = mouseY - thumbY;
        } else {
            scrollGrabOffset = thumbH / 2.0;
            dragScrollbar(mouseY);
        }
    }

    void dragScrollbar(double mouseY) {
        int content = contentHeight();
        if (content <= h) {
            return;
        }
        int thumbH = thumbHeight(content);
        double travel = h - thumbH;
        // Zero travel, a thumb filling the whole track, would otherwise divide by zero.
        if (travel <= 0) {
            return;
        }
        // The inverse of thumbTop: travel 150, range 600, pointer at y + 100 with grab offset 25
        // gives 75 / 150 × 600 = 300.
        scroll = ((mouseY - scrollGrabOffset - y) / travel) * (content - h);
        clampScroll();
    }

    /** Resolves a point to the binding and zone under it, or null when it hits none. */
    Hit hit(double mouseX, double mouseY) {
        if (!contains(mouseX, mouseY)) {
            return null;
        }
        // The same cursor arithmetic as render keeps hit-testing aligned with what is drawn.
        int cursor = y + 6 - (int) scroll;
        for (Row row : rows) {
            int rowH = rowHeight(row);
            // A header under the pointer fails this test, and since no later row can contain
            // mouseY, the method ends up returning null.
            if (mouseY >= cursor && mouseY < cursor + rowH && row instanceof Row.Entry entry) {
                int boxX = rowRight() - RESET_W - BOX_W;
                if (mouseX >= boxX && mouseX < boxX + BOX_W) {
                    return new Hit(entry.mapping(), Zone.KEY_BOX);
                }
                if (!entry.mapping().isDefault() && mouseX >= rowRight() - RESET_W && mouseX < rowRight()) {
                    return new Hit(entry.mapping(), Zone.RESET);
                }
                // The 4 px gap before the box, the empty reset slot of a default mapping and the
                // area right of rowRight all return null; the name zone reaches the panel's left
                // edge.
                return mouseX < boxX - 4 ? new Hit(entry.mapping(), Zone.NAME) : null;
            }
            cursor += rowH;
        }
        return null;
    }
}
