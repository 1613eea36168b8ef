/*
 * Holds the root node and walks the tree under it. getNodes lists the nodes depth-first, and
 * getKeysByTable turns that list into the columns each dataset name must supply. JoinResolver
 * builds on getNodes to find the parents of joins.
 */
package t3.utils.querymodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

/**
 * Documents built from SQL rows: a base dataset whose rows become documents, their fields (columns,
 * embedded groups) and joins (child rows as arrays of embedded documents).
 */
public class QueryModel {

    private final RootNode root;

    public QueryModel(RootNode root) {
        this.root = root;
    }

    public RootNode getRoot() {
        return root;
    }

    public RootNode getRootNode() {
        return root;
    }

    public DatasetNode getDataset() {
        // The root join's subject is the base dataset.
        return root.getRootJoin().getSubject();
    }

    public NodeGroup getDocument() {
        // The cast requires the root's target to be a NodeGroup.
        return (NodeGroup) root.getTargetNode();
    }

    /** every node of the model, the root first */
    public List<Node> getNodes() {
        List<Node> nodes = new ArrayList<>();
        collect(root, nodes);
        return nodes;
    }

    /**
     * Pre-order: a node is added before its children, and group fields keep their order; column
     * nodes have no children.
     */
    private static void collect(Node node, List<Node> nodes) {
        if (node == null) {
            return;
        }
        nodes.add(node);
        // RootNode is a JoinNode, so the walk goes from the root into the document.
        if (node instanceof JoinNode) {
            collect(((JoinNode) node).getTargetNode(), nodes);
        } else if (node instanceof NodeGroup) {
            for (Pair<String, Node> child : ((NodeGroup) node).getChildren()) {
                collect(child.getValue(), nodes);
            }
        }
    }

    /** the columns that each dataset must give: the ones its fields read and the ones its joins match on */
    public Map<String, Set<String>> getKeysByTable() {
        Map<String, Set<String>> keys = new HashMap<>();
        for (Node node : getNodes()) {
            if (node instanceof ColumnNode) {
                ColumnNode column = (ColumnNode) node;
                // LinkedHashSet drops repeated columns and keeps them in first-seen order.
                keys.computeIfAbsent(column.getOwner().getLookupName(), k -> new LinkedHashSet<>()).add(column.getColumnLabel());
            } else if (node instanceof JoinNode) {
                Join join = ((JoinNode) node).getJoin();
                // For example, a join from orders to items with the pair (id, order_id) adds id to
                // orders and order_id to items; for the root join, whose parent is null, only the
                // child columns are added.
                addPairs(keys, join.getParentName(), join.getSubject().getName(), join.getColumnPairs());
                for (JoinCondition condition : join.getConditions()) {
                    addPairs(keys, condition.getSourceName(), condition.getTargetDataset().getName(), condition.getPairs());
                }
            }
        }
        return keys;
    }

    private static void addPairs(Map<String, Set<String>> keys, String parent, String child, List<ColumnPair> pairs) {
        for (ColumnPair pair : pairs) {
            // A null parent, as on the root join, adds no entry for the parent.
            if (parent != null) {
                keys.computeIfAbsent(parent, k -> new LinkedHashSet<>()).add(pair.getParentColumn());
            }
            keys.computeIfAbsent(child, k -> new LinkedHashSet<>()).add(pair.getChildColumn());
        }
    }
}
