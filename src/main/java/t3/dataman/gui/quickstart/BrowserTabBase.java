package t3.dataman.gui.quickstart;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.tabs.TabContent;

/**
 * Base class for tabs that host a browser page.
 */
public abstract class BrowserTabBase extends TabContent {
    /**
     * Constructor called to create a BrowserTabBase.
     *
     * @param parent the parent in which the tab will be created.
     * @param style  the style of the tab.
     */
    protected BrowserTabBase(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Sets focus on the tab.
     *
     * @return always true.
     */
    @Override
    public boolean setFocus() {
        super.setFocus();
        // This always reports success, whatever the superclass returned.
        return true;
    }

    @Override
    public boolean isClosable() {
        // Browser tabs can never be closed by the user.
        return false;
    }

    /**
     * The refresh, hide and show hooks do nothing here, and subclasses override them.
     */
    public void refresh() {
    }

    public void onHide() {
    }

    public void onShow() {
    }
}
