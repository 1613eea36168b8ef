package t3.utils.explain.ui.message;

import t3.utils.explain.ui.PlanViewer;
import t3.utils.explain.ui.text.QueryFactory;

/**
 * The factory of the explain view. The view shows the plan the plainest way, as the indented text
 * of QueryFactory in a text field of the view.
 */
public class MessageFactory extends QueryFactory {

    public MessageFactory(PlanViewer viewer) {
        super(viewer);
    }
}
