/*
 * Checks BindingGraph and BindingListPanel on their own, with no screen. Each test gets fresh
 * Options in its own temporary game directory and a new graph over them, so binds and undo history
 * never carry over from one test to the next.
 */
package dev.dorrivex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: conflicts, undo, and where a click lands in the list. */
class BindingRulesTest {
    private static final InputConstants.Key G = InputConstants.getKey("key.keyboard.g");

    @TempDir
    Path gameDir;
    private BindingGraph graph;
    private KeyMapping forward;
    private KeyMapping jump;
    private KeyMapping sneak;

    @BeforeEach
    void loadOptions() {
        Options options = new Options(gameDir);
        graph = new BindingGraph(options);
        forward = options.keyMappings[0];
        jump = options.keyMappings[4]; // first under the Movement header
        sneak = options.keyMappings[5];
    }

    @Test
    void mappingsOnOneKeyNameConflictButUnboundOnesNever() {
        graph.bind(jump, InputConstants.getKey("key.keyboard.w"));
        // Jump moves onto W, which forward already holds, so both report a conflict.
        assertTrue(graph.isConflicted(forward) && graph.isConflicted(jump));

        graph.bind(forward, InputConstants.UNKNOWN); // now two mappings are unbound
        assertFalse(graph.isConflicted(forward) || graph.isConflicted(jump));
        // Unbound mappings all share InputConstants.UNKNOWN, yet none is counted under it, so two
        // of them give 0 and no conflict.
        assertEquals(0, graph.countFor(InputConstants.UNKNOWN));
    }

    @Test
    void undoTakesBackAResetAllWholeAndKeepsTheLastFiftySteps() {
        graph.bind(jump, G);
        graph.bind(sneak, InputConstants.UNKNOWN);
        graph.resetAll();
        // One undo takes back the whole resetAll. It restores both G on jump and sneak's unbound
        // state.
        graph.undo();
        assertSame(G, BindingGraph.boundKeyOf(jump));
        assertTrue(sneak.isUnbound());

        // After the undo, two steps are left; these fifty make 52. Only 50 are kept, so the two
        // binds above are the ones dropped. 'A' + i % 26 walks codes 65 to 90, so each bind
        // differs from the one before.
        for (int i = 0; i < 50; i++) {
            graph.bind(jump, InputConstants.Type.KEYSYM.getOrCreate('A' + i % 26));
        }
        for (int i = 0; i < 50; i++) {
            graph.undo();
        }
        assertFalse(graph.canUndo()); // the two oldest steps were dropped
        // Undoing all 50 kept steps returns to the state before the loop, where jump held G.
        assertSame(G, BindingGraph.boundKeyOf(jump));
    }

    @Test
    void listHitsNameAndKeyBoxButResetOnlyOnAChangedMapping() {
        BindingListPanel list = new BindingListPanel(new Font(), graph);
        list.setBounds(0, 0, 200, 300); // header 6-32, Jump 32-54; key box 110-168, reset 168-188
        assertNull(list.hit(20, 20));
        assertEquals(new BindingListPanel.Hit(jump, BindingListPanel.Zone.NAME), list.hit(20, 40));
        assertEquals(new BindingListPanel.Hit(jump, BindingListPanel.Zone.KEY_BOX), list.hit(140, 40));
        // x 108 lies just left of the key box at 110 and is no hit.
        assertNull(list.hit(108, 40));
        // The reset zone gives null while jump still has its default key.
        assertNull(list.hit(178, 40));

        graph.bind(jump, G);
        assertEquals(new BindingListPanel.Hit(jump, BindingListPanel.Zone.RESET), list.hit(178, 40));
    }
}
