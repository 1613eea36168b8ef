/*
 * Two checkboxes mirror the auto-update and Quickstart flags in AppPreferences. doRefresh reads
 * both flags into the boxes, and apply writes both back together.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.AccessChecker;
import t3.utils.preferences.AppPreferences;

/**
 * The Online page: whether updates are downloaded without asking, and whether the Quickstart page
 * opens at start.
 */
public class OnlineSettingsPage extends SimpleSettingsPage {
    private Button autoUpdate;
    private Button showQuickstart;

    public OnlineSettingsPage(Composite parent) {
        super(parent, "What the application does online.");
    }

    @Override
    protected void createControls(Composite page) {
        autoUpdate = checkbox(page, "Download and install updates automatically");
        // The application name is read once, when the control is built, and the full label
        // including it is the text that search matches.
        showQuickstart = checkbox(page, "Show 'Quickstart' page when " + AccessChecker.getName() + " starts");
    }

    @Override
    protected void doRefresh() {
        autoUpdate.setSelection(AppPreferences.getInstance().isAutoUpdateEnabled());
        showQuickstart.setSelection(AppPreferences.getInstance().isShowQuickstartPage());
    }

    @Override
    public void apply() {
        // Nothing is written until the page's control exists, so an unopened page cannot reset
        // both flags to unchecked.
        if (!needsControl()) {
            AppPreferences.getInstance().setAutoUpdateEnabled(autoUpdate.getSelection());
            AppPreferences.getInstance().setShowQuickstartPage(showQuickstart.getSelection());
        }
    }
}
