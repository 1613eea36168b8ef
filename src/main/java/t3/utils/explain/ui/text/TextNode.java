package t3.utils.explain.ui.text;

import t3.utils.explain.ui.PlanNode;
import t3.utils.explain.ui.ViewportLayout;

/**
 * One line of a plan shown as text: a stage or a message, below its parent.
 */
public class TextNode extends PlanNode {

	private final String line;

	public TextNode(PlanNode parent, String line) {
		super(parent);
		this.line = line;
	}

	public String getLine() {
		return line;
	}

	@Override
	protected void applyLayout(ViewportLayout port) {
		// lines are placed by the text visitor, one below the other
	}
}
