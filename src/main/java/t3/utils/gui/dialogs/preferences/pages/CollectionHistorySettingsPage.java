/*
 * A settings page with three checkboxes for Collection History: capture, clearing on exit, and
 * periodic clearing. doRefresh loads them from AppPreferences and apply saves them. apply also
 * notes in switchedTo whether capture changed, so the dialog can start or stop capture through
 * isSwitchedTo.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.preferences.AppPreferences;

/**
 * The Collection History page: the capture switch and when the history is cleared. The dialog asks
 * isSwitchedTo after apply to turn capture on or off.
 */
public class CollectionHistorySettingsPage extends SimpleSettingsPage {
    private Button enabled;
    private Button clearedOnExit;
    private Button clearedPeriodically;
    /**
     * Boxed so it has three states: null when the last apply changed nothing, otherwise the new
     * capture state.
     */
    private Boolean switchedTo;

    public CollectionHistorySettingsPage(Composite parent) {
        super(parent, "Collection History keeps the earlier versions of the documents that you change, so that you can look at them and restore them.");
    }

    @Override
    protected void createControls(Composite page) {
        enabled = checkbox(page, "Capture Collection History");
        clearedOnExit = checkbox(page, "Clear the history when the application exits");
        clearedPeriodically = checkbox(page, "Clear the history periodically");
    }

    @Override
    protected void doRefresh() {
        AppPreferences preferences = AppPreferences.getInstance();
        enabled.setSelection(preferences.isCollectionHistoryEnabled());
        clearedOnExit.setSelection(preferences.isCollectionHistoryClearedOnExit());
        clearedPeriodically.setSelection(preferences.isCollectionHistoryClearedPeriodically());
    }

    @Override
    public void apply() {
        // Reset first, so an apply that returns early or changes nothing reports no switch.
        switchedTo = null;
        if (needsControl()) {
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance();
        // Compared with the stored value before saving. For example, a stored "off" with the box
        // ticked sets switchedTo to true.
        if (enabled.getSelection() != preferences.isCollectionHistoryEnabled()) {
            switchedTo = enabled.getSelection();
            preferences.setCollectionHistoryEnabled(enabled.getSelection());
        }
        // The two clearing options are saved on every apply, whether or not they changed.
        preferences.setCollectionHistoryClearedOnExit(clearedOnExit.getSelection());
        preferences.setCollectionHistoryClearedPeriodically(clearedPeriodically.getSelection());
    }

    /** True when the last apply turned the capture switch to the given state. */
    public boolean isSwitchedTo(boolean state) {
        // The null check avoids unboxing null. After capture was enabled, isSwitchedTo(true) is
        // true and isSwitchedTo(false) is false.
        return switchedTo != null && switchedTo == state;
    }
}
