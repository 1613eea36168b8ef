/*
 * Handles a click on a node's box by selecting the node in the widget with its detail text, then
 * showing its JSON.
 */
package t3.utils.explain.ui.node;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import t3.utils.explain.ui.ExplainFactory;
import t3.utils.explain.ui.PlanNode;

/**
 * Selects its node on a click of its box: the widget marks it and shows the node's details, and
 * the node's JSON listener its JSON.
 */
public class NodeSelectionListener extends NodePart implements Listener {

    public NodeSelectionListener(PlanNode node) {
        super(node);
    }

    @Override
    public void handleEvent(Event event) {
        // New detail and JSON parts are made through the factory on every click, and the JSON
        // listener runs with the same event only after the selection.
        ExplainFactory factory = getViewer().getRootStage();
        getViewer().getWidget().select(getNode(), factory.createNodeDetailView(getNode()).getText());
        factory.createNodeJsonListener(getNode()).handleEvent(event);
    }
}
