package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The Keymap page.
 */
public class KeymapSettingsPage extends SimpleSettingsPage {

    public KeymapSettingsPage(Composite parent) {
        super(parent, "Keyboard shortcuts of the menu actions.");
    }
}
