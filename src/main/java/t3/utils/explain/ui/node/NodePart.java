package t3.utils.explain.ui.node;

import t3.utils.explain.ui.PlanNode;
import t3.utils.explain.ui.ViewerHolder;

/**
 * Base of the parts an ExplainFactory makes for one plan node.
 */
public abstract class NodePart extends ViewerHolder {

	private final PlanNode node;

	protected NodePart(PlanNode node) {
		this.node = node;
	}

	public PlanNode getNode() {
		return node;
	}
}
