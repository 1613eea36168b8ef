/*
 * Preference page that holds an SshProfileManager and shows a single wrapping label that describes
 * the page.
 */
package t3.dataman.gui.ssh.settings;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.gui.ssh.profiles.manager.SshProfileManager;
import t3.utils.gui.preferences.PreferencePage;

/**
 * The SSH Profiles page of Advanced settings, shown when an SSH profile manager exists.
 */
public class SshProfilesPage extends PreferencePage {
    private final SshProfileManager manager;

    public SshProfilesPage(Composite parent, SshProfileManager manager) {
        super(parent);
        this.manager = manager;
    }

    @Override
    protected void createContents(Composite parent) {
        // pageComposite is inherited from PreferencePage, and this method creates it.
        pageComposite = new Composite(parent, SWT.NONE);
        pageComposite.setLayout(new org.eclipse.swt.layout.GridLayout());
        Label label = new Label(pageComposite, SWT.WRAP);
        label.setText("SSH profiles that connections can tunnel through.");
        // Registers the label's text with the page's search, paired with the label as the control
        // that a match leads to.
        addSearchable(() -> new Pair<>(label.getText(), label));
    }
}
