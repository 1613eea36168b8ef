package t3.utils.plan.tree.nodes;

import t3.utils.explain.ui.ExplainMessage;
import t3.utils.plan.PlanStage;

public class NotSupportedMessageNode extends MessageNode {

	public NotSupportedMessageNode(PlanStage stage) {
		super(stage);
	}

	@Override
	public ExplainMessage getMessage() {
		return new ExplainMessage("Query plan not supported", "This form of query plan cannot be shown as a diagram; view it as JSON.");
	}
}
