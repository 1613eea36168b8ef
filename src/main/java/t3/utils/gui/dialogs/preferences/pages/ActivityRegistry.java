/*
 * A settings page that passes only a fixed description text to SimpleSettingsPage and adds no
 * controls of its own.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The Security page of Advanced settings.
 */
public class ActivityRegistry extends SimpleSettingsPage {

    public ActivityRegistry(Composite parent) {
        super(parent, "Passwords and stored states are encrypted on this computer.");
    }
}
