/*
 * Abstract BaseTab subclass that only adds a protected constructor forwarding the parent and SWT
 * style.
 */
package t3.utils.an;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.tabs.BaseTab;

/**
 * The view of a tab whose state is kept (State.createView).
 */
public abstract class StateRegistry extends BaseTab {

    protected StateRegistry(Composite parent, int style) {
        super(parent, style);
    }
}
