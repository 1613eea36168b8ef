package t3.utils.explain.ui.node;

import t3.utils.explain.ui.PlanNode;

/**
 * A part of how a plan node is shown; the text view keeps only the node.
 */
public class NodeTabType extends NodePart {

	public NodeTabType(PlanNode node) {
		super(node);
	}
}
