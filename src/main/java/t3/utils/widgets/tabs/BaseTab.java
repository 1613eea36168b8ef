package t3.utils.widgets.tabs;

import org.eclipse.swt.widgets.Composite;

/**
 * A tab of the main window's content pane: the composite shown while its tab is selected.
 */
public abstract class BaseTab extends Composite {

    protected BaseTab(Composite parent, int style) {
        super(parent, style);
    }

    /** The tab's title in the tab folder. */
    public abstract String getTitle();

    public Composite getComposite() {
        return this;
    }
}
