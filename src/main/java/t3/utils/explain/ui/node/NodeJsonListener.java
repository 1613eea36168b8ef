/*
 * Runs when a node is selected and puts the node's own stage document, pretty-printed, into the
 * widget's JSON pane.
 */
package t3.utils.explain.ui.node;

import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import t3.utils.explain.ui.PlanNode;
import t3.utils.plan.PlanStage;

/**
 * Shows the JSON of its node's stage (its own fields, without its input stages) when its node is
 * selected.
 */
public class NodeJsonListener extends NodePart implements Listener {

    public NodeJsonListener(PlanNode node) {
        super(node);
    }

    @Override
    public void handleEvent(Event event) {
        if (getNode().getItem() instanceof PlanStage) {
            // Items that are not a PlanStage, such as messages, leave the JSON pane as it was;
            // indent(true) spreads the JSON over indented lines.
            getViewer().getWidget().showJson(((PlanStage) getNode().getItem()).getDetails().toJson(JsonWriterSettings.builder().indent(true).build()));
        }
    }
}
