/*
 * Describes IntelliShell on a page that adds no controls and stores nothing, since
 * SimpleSettingsPage's apply does nothing.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The IntelliShell page of the Tools category.
 */
public class DocumentTreeController extends SimpleSettingsPage {

    public DocumentTreeController(Composite parent) {
        super(parent, "IntelliShell runs mongo shell commands and scripts against the selected connection, database or collection.");
    }
}
