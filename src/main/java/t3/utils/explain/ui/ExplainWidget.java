package t3.utils.explain.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * a base class for all explain widgets
 */
public abstract class ExplainWidget extends ViewerHolder { 
    /**
     * getParent returns this stored composite, not a parent looked up from SWT.
     */
    private final Composite parentComposite;

    /**
     * @param parent the parent composite that is wrapped in this widget
     */
    public ExplainWidget(Composite parent) {
        this.parentComposite = parent;
    }

    /**
     * @return the widget's parent
     */
    public Composite getParent() {
        return this.parentComposite;
    }

    /**
     * mark the node selected and show its details; widgets without stage boxes ignore it
     * @param node the node
     * @param details the details of its stage
     */
    public void select(PlanNode node, String details) {
    }

    /**
     * show the JSON of the selected node below its details; widgets without stage boxes ignore it
     * @param json the JSON text
     */
    public void showJson(String json) {
    }

    /**
     * dispose of all the resources
     */
    public abstract void dispose();
}
