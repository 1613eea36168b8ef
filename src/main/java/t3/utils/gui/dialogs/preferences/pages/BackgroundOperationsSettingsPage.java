/*
 * A settings page that passes only a fixed description of background tasks to SimpleSettingsPage
 * and adds no controls.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The Background operations page.
 */
public class BackgroundOperationsSettingsPage extends SimpleSettingsPage {

    public BackgroundOperationsSettingsPage(Composite parent) {
        super(parent, "Long operations (imports, exports, dumps, restores and scripts) run as tasks in the background; Tools > Tasks lists them.");
    }
}
