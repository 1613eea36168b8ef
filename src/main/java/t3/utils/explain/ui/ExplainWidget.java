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
     * dispose of all the resources
     */
    public abstract void dispose();
}
