package t3.utils.explain.ui.node;

import t3.utils.explain.ui.PlanNode;

/**
 * A part of one plan node in the explain view; the text view has no separate parts, so it only
 * knows its node.
 */
public class NodeJsonListener extends NodePart {

    public NodeJsonListener(PlanNode node) {
        super(node);
    }
}
