/*
 * A settings page that gives SimpleSettingsPage only its description. refreshEdition just runs the
 * base refresh again.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The AI Helper page of External tools. It has no settings that depend on the edition yet.
 */
public class AiHelperSettingsPage extends SimpleSettingsPage {

    public AiHelperSettingsPage(Composite parent) {
        super(parent, "The AI Helper writes queries from plain-language requests.");
    }

    /** Called when the licence changes between free and paid: shows the stored settings again. */
    public void refreshEdition() {
        refresh();
    }
}
