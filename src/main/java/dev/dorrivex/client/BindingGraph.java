/*
 * Indexes every bound key mapping by its key's name so the editor can count mappings that share a
 * key and flag conflicts. It also keeps a bounded history of whole-table binding snapshots for
 * undo. Each change (bind, resetAll, undo) sets keys on the mappings, then calls
 * KeyMapping.resetMapping, then rebuild, so that both the game's lookup and the index follow the
 * new bindings. bind and resetAll take a snapshot before they change anything.
 */
package dev.dorrivex.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.dorrivex.client.mixin.KeyMappingAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

/**
 * Model for the binding editor. Owns the conflict index and drives {@link KeyMapping} state directly.
 */
final class BindingGraph {

    private static final int MAX_UNDO = 50;

    private final Options options;
    /** Index from assignment to mappings on it. Conflict = size > 1. Rebuilt on any change. */
    private final Map<String, List<KeyMapping>> byKey = new HashMap<>();
    /** Pre-change binding of every mapping per step; newest entry first, so a reset undoes fully. */
    private final Deque<Map<KeyMapping, InputConstants.Key>> undoStack = new ArrayDeque<>();

    BindingGraph(Options options) {
        this.options = options;
        // Builds the index at construction so that queries are valid before the first change.
        rebuild();
    }

    KeyMapping[] allMappings() {
        return options.keyMappings;
    }

    static InputConstants.Key boundKeyOf(KeyMapping mapping) {
        return ((KeyMappingAccessor) mapping).dorrivex$getBoundKey();
    }

    void rebuild() {
        byKey.clear();
        for (KeyMapping mapping : allMappings()) {
            if (!mapping.isUnbound()) {
                // Buckets are keyed by name, so equal-named keys group together. Unbound mappings
                // are skipped and never count toward a conflict.
                byKey.computeIfAbsent(boundKeyOf(mapping).getName(), k -> new ArrayList<>(2)).add(mapping);
            }
        }
    }

    List<KeyMapping> bindingsFor(InputConstants.Key key) {
        // An unknown key yields an immutable empty list, so callers must not add to the result.
        return byKey.getOrDefault(key.getName(), List.of());
    }

    int countFor(InputConstants.Key key) {
        return bindingsFor(key).size();
    }

    boolean isConflicted(KeyMapping mapping) {
        return !mapping.isUnbound() && bindingsFor(boundKeyOf(mapping)).size() > 1;
    }

    void bind(KeyMapping mapping, InputConstants.Key key) {
        pushUndo();
        mapping.setKey(key);
        // Refreshes the game's own key-to-mapping lookup, without which input would still route by
        // the old binding.
        KeyMapping.resetMapping();
        rebuild();
    }

    /** Resets every binding to default as a single undoable step. */
    void resetAll() {
        pushUndo();
        for (KeyMapping mapping : allMappings()) {
            mapping.setKey(mapping.getDefaultKey());
        }
        KeyMapping.resetMapping();
        rebuild();
    }

    boolean canUndo() {
        return !undoStack.isEmpty();
    }

    void undo() {
        // push adds at the head, so poll returns the newest snapshot. It returns null on an empty
        // stack, which makes undo a no-op.
        Map<KeyMapping, InputConstants.Key> snapshot = undoStack.poll();
        if (snapshot == null) {
            return;
        }
        for (Map.Entry<KeyMapping, InputConstants.Key> entry : snapshot.entrySet()) {
            entry.getKey().setKey(entry.getValue());
        }
        KeyMapping.resetMapping();
        rebuild();
    }

    private void pushUndo() {
        // With 50 steps stored, the oldest one at the tail is dropped first, so the history never
        // exceeds the cap.
        if (undoStack.size() >= MAX_UNDO) {
            undoStack.pollLast();
        }
        Map<KeyMapping, InputConstants.Key> snapshot = new HashMap<>();
        for (KeyMapping mapping : allMappings()) {
            snapshot.put(mapping, boundKeyOf(mapping));
        }
        undoStack.push(snapshot);
    }
}
