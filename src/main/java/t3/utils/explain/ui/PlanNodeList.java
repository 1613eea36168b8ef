/*
 * Keeps plan nodes in insertion order, lets a visitor lay them out between begin and end calls,
 * and finds the node at a scrolled position by searching from the last added node.
 */
package t3.utils.explain.ui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class PlanNodeList extends ViewerHolder {
    private List<PlanNode> nodes = new ArrayList<>();
    
    public void addNode(PlanNode node) {
        this.nodes.add(node);
    }

    /**
     * Takes the largest getRight value over all nodes, or 0 for an empty list.
     */
    public int getMaxStartCost() {
        return this.nodes.stream().map(node -> node.getRight()).max(Integer::compareTo).orElse(0);
    }
    
    public int getMaxTotalCost() {
        return this.nodes.stream().map(node -> node.getBottom()).max(Integer::compareTo).orElse(0);
    }

    public void visitChildren(PlanVisitor visitor) {
        visitor.beginVisit();
        try {
            for (PlanNode node : this.nodes) {
                visitor.visit(node);
            }
        } finally {
            visitor.endVisit();
        }
    }
    
    public PlanNode findNode(PlanVisitor visitor, int scrollX,
        int scrollY) {
        // Searches in reverse order, so where nodes overlap the most recently added one is
        // returned.
        for (PlanNode node : Lists.reverse(this.nodes)) {
            PlanNode result = node.findAt(visitor, scrollX, scrollY);
            if (result != null) return result;
        }
        return null;
    }
        
}
