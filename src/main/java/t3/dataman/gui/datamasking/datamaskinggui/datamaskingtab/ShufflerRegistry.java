/*
 * Keeps two parallel lists in which index i pairs a node with the value it held, filled by add
 * across all documents. shuffle then groups the entries by each node's full path, permutes the
 * values within each group, passes every node its new value to the handler set beforehand, and
 * empties both lists for the next run.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.LogPair;
import app.utils.document.DocumentNode;

/**
 * Collects the values of shuffled fields over all documents, then hands them back to the nodes in
 * a random order.
 */
public class ShufflerRegistry {

    private final List<DocumentNode> nodes = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    /**
     * Must be set before shuffle; it decides how a node takes its new value.
     */
    private BiConsumer<DocumentNode, Object> handler;

    public void setHandler(BiConsumer<DocumentNode, Object> handler) {
        this.handler = handler;
    }

    public void add(DocumentNode node, Object value) {
        nodes.add(node);
        values.add(value);
    }

    /**
     * Values are shuffled among the nodes of the same field path only.
     */
    public void shuffle(LogPair log) {
        // LinkedHashMap keeps paths in first-seen order, so the log lines follow the order nodes
        // were added.
        java.util.Map<String, List<Integer>> byPath = new java.util.LinkedHashMap<>();
        for (int i = 0; i < nodes.size(); i++) {
            byPath.computeIfAbsent(nodes.get(i).getFullPath(), k -> new ArrayList<>()).add(i);
        }
        byPath.forEach((path, indexes) -> {
            List<Object> shuffled = new ArrayList<>();
            indexes.forEach(i -> shuffled.add(values.get(i)));
            // Example: three nodes at "a.b" holding 1, 2, 3 get a permutation of those values,
            // while a path seen only once gets its own value back.
            Collections.shuffle(shuffled);
            for (int i = 0; i < indexes.size(); i++) {
                handler.accept(nodes.get(indexes.get(i)), shuffled.get(i));
            }
            log.getPrimaryLog().logInfo("Shuffled " + indexes.size() + " values of field '" + path + "'");
        });
        clear();
    }

    public void clear() {
        nodes.clear();
        values.clear();
    }
}
