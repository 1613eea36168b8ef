package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The MongoDB tools page of External tools.
 */
public class MongoDbToolsSettingsPage extends SimpleSettingsPage {

    public MongoDbToolsSettingsPage(Composite parent) {
        super(parent, "The MongoDB tools (mongodump, mongorestore) that Dump... and Restore... run.");
    }
}
