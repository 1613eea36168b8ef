/*
 * Common base for per-node parts: it holds one PlanNode fixed at construction and takes viewer
 * access from ViewerHolder.
 */
package t3.utils.explain.ui.node;

import t3.utils.explain.ui.PlanNode;
import t3.utils.explain.ui.ViewerHolder;

/**
 * Base of the parts that a factory creates for one plan node.
 */
public class NodePart extends ViewerHolder {

    private final PlanNode node;

    public NodePart(PlanNode node) {
        this.node = node;
    }

    public PlanNode getNode() {
        return node;
    }
}
