/*
 * A tab whose initialize does nothing, which replaces BaseTab's call to refresh; it reports itself
 * closable unless a subclass overrides isClosable.
 */
package t3.utils.widgets.tabs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.StateRegistry;

/**
 * A tab of the content pane whose state is kept with the session. Unless it says otherwise, the
 * user can close it.
 */
public abstract class TabContent extends BaseTab implements StateRegistry {

    protected TabContent(Composite parent, int style) {
        super(parent, style);
    }

    public boolean isClosable() {
        return true;
    }

    /** Called once the tab is built. */
    public void initialize() {
    }
}
