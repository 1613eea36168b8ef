package t3.utils.explain.ui.node;

import t3.utils.explain.ui.PlanNode;

/**
 * A part of one plan node in the explain view; the text view has no separate parts, so it only
 * knows its node.
 */
public class NodeDetailView extends NodePart {

    public NodeDetailView(PlanNode node) {
        super(node);
    }
}
