/*
 * An ordered list of pairs of field name and node. add does not check names, so a repeated name
 * gives two entries, and it returns the group so that calls can be chained.
 */
package t3.utils.querymodel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

/**
 * An (embedded) document: its fields by name, in order.
 */
public class NodeGroup extends Node {

    private final List<Pair<String, Node>> children = new ArrayList<>();

    public NodeGroup add(String field, Node node) {
        children.add(new Pair<>(field, node));
        return this;
    }

    public List<Pair<String, Node>> getChildren() {
        return children;
    }

    /**
     * The same list as getChildren, without its type.
     */
    public List getEntries() {
        return children;
    }

    /** the names of the group's fields */
    public List<String> getFieldSpec() {
        return children.stream().map(Pair::getKey).collect(Collectors.toList());
    }
}
