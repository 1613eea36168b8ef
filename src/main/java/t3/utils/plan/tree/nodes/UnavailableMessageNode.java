package t3.utils.plan.tree.nodes;

import t3.utils.explain.ui.ExplainMessage;
import t3.utils.plan.PlanStage;

public class UnavailableMessageNode extends MessageNode {

	public UnavailableMessageNode(PlanStage stage) {
		super(stage);
	}

	@Override
	public ExplainMessage getMessage() {
		return new ExplainMessage("Query plan unavailable", "The server did not return a query plan for this query.");
	}
}
