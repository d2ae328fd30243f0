/*
 * Builds a key-binding editor with a keyboard panel on the left and a searchable binding list on
 * the right, sized from the screen width each time init runs. Every binding change goes through
 * the shared BindingGraph, which both panels and the key popup read from when they draw. Input
 * passes through layers in a fixed order: an open popup, then a mapping waiting for input, then
 * scrollbar or row dragging, then the default widget handling. Options are saved when the screen
 * is removed.
 */
package dev.dorrivex.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The whole mod: keyboard on the left, action list on the right.
 *
 * <ul>
 *   <li>Left-click a key: open its popup.</li>
 *   <li>Drag from a row label to a key to move the binding.</li>
 *   <li>Click a row's key box then press a key or mouse button to rebind.</li>
 *   <li>Click a row's reset button to restore its default.</li>
 * </ul>
 */
public final class DorrivexScreen extends Screen {
    /**
     * Margin in pixels around and between the panels; the list takes a third of the width left
     * after three margins.
     */
    private static final int PAD = 8;
    /**
     * Distance the mouse must move before a row drag starts, compared squared: a move of (3,3)
     * gives 18 ≥ 16 and starts it, while (2,3) gives 13 and does not.
     */
    private static final int DRAG_THRESHOLD = 4;

    private final Screen parent;
    private final Options options;
    private final BindingGraph graph;

    private KeyboardPanel keyboard;
    private BindingListPanel list;
    private EditBox searchBox;

    /**
     * Kept on the screen rather than the panels, because init rebuilds the panels and search box
     * each time it runs.
     */
    private double savedScroll;
    private String savedSearch = "";

    /**
     * When non-null, the next key press or mouse click is bound to this mapping.
     */
    private KeyMapping listening;
    /**
     * When non-null, the popup gets first claim on clicks, drags, releases, scrolls, keys and
     * typed characters.
     */
    private KeyPopup popup;

    /**
     * Set by pressing a row name; it becomes a real drag only once dragActive turns true.
     */
    private KeyMapping dragCandidate;
    private boolean dragActive;
    private double dragStartX, dragStartY;
    private boolean scrollbarDragging;

    public DorrivexScreen(Screen parent, Options options) {
        super(Component.translatable("dorrivex.title"));
        this.parent = parent;
        this.options = options;
        this.graph = new BindingGraph(options);
    }

    @Override
    protected void init() {
        int contentTop = 26;
        int contentBottom = height - 38;

        // For width 420: listW = 132, the keyboard spans x 8 to 272, and the list spans x 280 to
        // 412, leaving 8 px margins.
        int listW = (width - PAD * 3) / 3;
        keyboard = new KeyboardPanel(font);
        keyboard.setBounds(PAD, contentTop, width - listW - PAD * 3, contentBottom - contentTop);

        int listX = width - listW - PAD;
        list = new BindingListPanel(font, graph);
        // Starts 22 px lower to leave room for the 18 px search box plus a 4 px gap.
        list.setBounds(listX, contentTop + 22, listW, contentBottom - contentTop - 22);

        searchBox = new EditBox(font, listX, contentTop, listW, 18, Component.translatable("dorrivex.search"));
        searchBox.setHint(Component.translatable("dorrivex.search.hint"));
        // Changing the filter can move the list's scroll, so the scroll is sampled again after
        // each filter update.
        searchBox.setResponder(query -> {
            savedSearch = query;
            list.setFilter(query);
            savedScroll = list.getScroll();
        });
        // Restore the saved search and scroll position; setting the value runs
        // the responder, so the scroll is put back afterwards.
        double restoreScroll = savedScroll;
        searchBox.setValue(savedSearch);
        addRenderableWidget(searchBox);
        list.setScroll(restoreScroll);
        savedScroll = restoreScroll;
        setFocused(searchBox);

        int footerY = height - 30;
        // Buttons line up from the right edge in the order Done, Undo, Reset all, each 90 wide
        // with 6 px gaps.
        int btnW = 90, gap = 6;
        int doneX = width - PAD - btnW;
        int undoX = doneX - gap - btnW;
        int resetX = undoX - gap - btnW;
        addRenderableWidget(Button.builder(Component.translatable("dorrivex.reset_all"), b -> graph.resetAll())
                .bounds(resetX, footerY, btnW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("dorrivex.undo"), b -> graph.undo())
                .bounds(undoX, footerY, btnW, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(doneX, footerY, btnW, 20).build());
    }

    // --- rendering ---

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float deltaTicks) {
        super.extractBackground(g, mouseX, mouseY, deltaTicks);
        // Flat dark tint over the vanilla background.
        g.fill(0, 0, width, height, 0xA006070B);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float deltaTicks) {
        // Widgets draw first, so the panels, hints and popup drawn below appear over them.
        super.extractRenderState(g, mouseX, mouseY, deltaTicks); // widgets

        g.centeredText(font, title, width / 2, 9, 0xFFE8E9F0);

        // While dragging, highlight the key the drop will hit.
        KeyboardLayout.VisualKey dropTarget = dragActive ? keyboard.keyAt(mouseX, mouseY) : null;
        keyboard.render(g, mouseX, mouseY, graph, dropTarget, dragActive);
        list.render(g, mouseX, mouseY, listening);

        if (listening != null) {
            g.text(font, Component.translatable("dorrivex.hint.listening"),
                    PAD + 2, height - 25, 0xFF5C6172, false);
        }

        if (dragActive) {
            renderDragGhost(g, mouseX, mouseY, dropTarget);
        } else if (popup == null && listening == null) {
            renderKeyTooltip(g, mouseX, mouseY);
        }

        if (popup != null) { // last, so it draws over everything else
            popup.render(g, mouseX, mouseY, width, height, font, graph);
        }
    }

    /**
     * Lists the hovered key's name, then one bulleted line per mapping the graph reports for that
     * key, or a single unbound line if there are none.
     */
    private void renderKeyTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        KeyboardLayout.VisualKey hovered = keyboard.keyAt(mouseX, mouseY);
        if (hovered == null) return;
        List<Component> lines = new ArrayList<>();
        lines.add(hovered.key().getDisplayName());
        List<KeyMapping> bound = graph.bindingsFor(hovered.key());
        if (bound.isEmpty()) {
            lines.add(Component.translatable("dorrivex.tooltip.unbound"));
        } else {
            for (KeyMapping m : bound)
                lines.add(Component.literal("\u2022 ").append(Component.translatable(m.getName())));
        }
        g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
    }

    private void renderDragGhost(GuiGraphicsExtractor g, int mouseX, int mouseY, KeyboardLayout.VisualKey dropTarget) {
        Component name = Component.translatable(dragCandidate.getName());
        // The ghost is the name's width plus 6 px padding on each side, placed 10 px right of and
        // 8 px above the cursor.
        int gw = font.width(name) + 12, gx = mouseX + 10, gy = mouseY - 8;
        g.fill(gx, gy, gx + gw, gy + 16, 0xF8101218);
        Theme.glow(g, gx, gy, gw, 16,
                dropTarget != null ? 0xFFFFFF : 0xFFE45A, 0.7f);
        g.text(font, name, gx + 6, gy + 4, 0xFFE8E9F0, false);
    }

    // --- input ---

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mx = event.x(), my = event.y();

        // A popup consumes every click, whether or not it closes.
        if (popup != null) {
            if (popup.mouseClicked(mx, my, graph)) popup = null; // true means the popup is done
            return true;
        }

        // Any button counts, including the left button, so clicking a key box again while
        // listening binds the left mouse button.
        if (listening != null) { // a mouse click while listening binds that mouse button
            graph.bind(listening, InputConstants.Type.MOUSE.getOrCreate(event.button()));
            listening = null;
            return true;
        }

        // Only the left button reaches the search box, scrollbar, rows and keys; other buttons go
        // to the default handling.
        if (event.button() == 0) {
            if (searchBox.isMouseOver(mx, my)) {
                setFocused(searchBox);
                return super.mouseClicked(event, doubled);
            }
            // Clearing focus stops later typing from reaching the search box.
            setFocused(null);

            if (list.scrollbarContains(mx, my)) {
                scrollbarDragging = true;
                list.setScrollDragging(true);
                list.startScrollbarDrag(my);
                savedScroll = list.getScroll();
                return true;
            }

            BindingListPanel.Hit hit = list.hit(mx, my);
            if (hit != null) {
                switch (hit.zone()) {
                    case KEY_BOX -> listening = hit.mapping();
                    case RESET -> graph.bind(hit.mapping(), hit.mapping().getDefaultKey());
                    // A plain click with no movement arms the drag and is cleared on release
                    // without binding anything.
                    case NAME -> { // arm a drag; it binds on release
                        dragCandidate = hit.mapping();
                        dragStartX = mx;
                        dragStartY = my;
                    }
                    default -> {}
                }
                return true;
            }

            // Checked after the list, so a point covered by both is treated as a list click.
            KeyboardLayout.VisualKey key = keyboard.keyAt(mx, my);
            if (key != null) {
                popup = new KeyPopup(key);
                return true;
            }
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        // The popup may decline the drag, in which case it falls through to the scrollbar and
        // row-drag handling.
        if (popup != null && popup.mouseDragged(event.y(), graph)) return true;
        if (scrollbarDragging) {
            list.dragScrollbar(event.y());
            savedScroll = list.getScroll();
            return true;
        }

        if (dragCandidate != null && !dragActive) {
            double dx = event.x() - dragStartX, dy = event.y() - dragStartY;
            // Once active, the drag stays active until release or Escape, even if the mouse comes
            // back near the start.
            if (dx * dx + dy * dy >= DRAG_THRESHOLD * DRAG_THRESHOLD) dragActive = true;
        }
        if (dragActive) return true; // consume the drag while it is active
        return super.mouseDragged(event, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Each drag mode is ended here, so a release never leaves scrollbarDragging or dragActive
        // set.
        if (popup != null && popup.mouseReleased()) return true;
        if (scrollbarDragging) {
            scrollbarDragging = false;
            list.setScrollDragging(false);
            return true;
        }
        if (dragActive) { // drop onto a key rebinds; dropping anywhere else cancels
            KeyboardLayout.VisualKey target = keyboard.keyAt(event.x(), event.y());
            if (target != null) graph.bind(dragCandidate, target.key());
            dragCandidate = null;
            dragActive = false;
            return true;
        }
        // Clears a drag that was armed but never passed the threshold.
        dragCandidate = null;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (popup != null) {
            popup.mouseScrolled(verticalAmount);
            return true;
        }
        // Scrolling over the list is used here and also recorded, so it survives the next init.
        if (list.contains(mouseX, mouseY)) {
            list.scrollBy(verticalAmount);
            savedScroll = list.getScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keys the popup declines fall through, so Escape below can still close it.
        if (popup != null && popup.keyPressed(event)) return true;
        if (listening != null) { // Escape unbinds, any other key binds
            // InputConstants.UNKNOWN leaves the mapping unbound, so Escape cannot itself be chosen
            // as a binding here.
            graph.bind(listening, event.isEscape() ? InputConstants.UNKNOWN : InputConstants.getKey(event));
            listening = null;
            return true;
        }
        // Escape while a key is awaited never gets here, because the listening branch above has
        // already used it.
        if (event.isEscape()) {
            // peel layers: popup, then drag, then screen
            if (popup != null) popup = null;
            else if (dragActive) {
                dragCandidate = null;
                dragActive = false;
            } else onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The popup's answer is returned directly, so typed characters never reach the search box
        // while a popup is open.
        if (popup != null) return popup.charTyped(event);
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Hands control back to the screen that opened this one; saving happens in removed.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public void removed() {
        // Runs whenever the screen is replaced, so bindings are saved whether it is left by Done,
        // Escape or any other route.
        options.save(); // persist the changed bindings
    }
}
