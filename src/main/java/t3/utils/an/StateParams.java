/*
 * An immutable holder passed to State.createView so that a view knows the composite it builds
 * itself in.
 */
package t3.utils.an;

import org.eclipse.swt.widgets.Composite;

/**
 * Where a tab's view is created: the content pane's tab folder.
 */
public class StateParams {

    private final Composite parent;

    public StateParams(Composite parent) {
        this.parent = parent;
    }

    public Composite getParent() {
        return parent;
    }
}
