package t3.utils.explain.ui.message;

import t3.utils.explain.ui.PlanViewer;
import t3.utils.explain.ui.text.QueryFactory;

/**
 * The default factory of a plan viewer in a window: the plan as text in the viewer's composite.
 */
public class MessageFactory extends QueryFactory {

	public MessageFactory(PlanViewer viewer) {
		super(viewer);
	}
}
