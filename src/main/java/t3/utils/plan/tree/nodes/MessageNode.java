package t3.utils.plan.tree.nodes;

import t3.utils.explain.ui.ExplainMessage;
import t3.utils.plan.PlanStage;

/**
 * A message shown below a stage instead of input stages.
 */
public abstract class MessageNode {

	private final PlanStage stage;

	protected MessageNode(PlanStage stage) {
		this.stage = stage;
	}

	public PlanStage getStage() {
		return stage;
	}

	public abstract ExplainMessage getMessage();

	@Override
	public String toString() {
		ExplainMessage message = getMessage();
		return message.getTitle() + ": " + message.getText();
	}
}
