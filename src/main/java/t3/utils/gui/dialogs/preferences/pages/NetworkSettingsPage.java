/*
 * Edits the application proxy with a method combo plus user and password fields in a two-column
 * block. doRefresh copies the stored ProxySettings into the controls and decrypts the password for
 * display. apply builds a fresh ProxySettings from the controls and replaces the stored one.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.proxy.ProxySelectionMethod;
import t3.common.proxy.ProxySettings;
import t3.utils.crypto.password.EncryptedPassword;
import t3.utils.preferences.network.ProxyConfig;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The Network page of Advanced settings: the application's proxy (none or the system's, with the
 * user and password it asks for). Connections set to "Application default" use it.
 */
public class NetworkSettingsPage extends SimpleSettingsPage {
    private Combo method;
    private Text username;
    private Text password;

    public NetworkSettingsPage(Composite parent) {
        super(parent, "Network settings of the connections to MongoDB servers and to the license and update servers.");
    }

    @Override
    protected void createControls(Composite page) {
        // The item order must match ProxySelectionMethod's declaration order, because refresh
        // selects by ordinal and apply maps the index back to a constant.
        method = combo(page, "Proxy:", "No proxy", "System proxy");
        Composite credentials = new Composite(page, SWT.NONE);
        credentials.setLayout(LayoutBuilder.fillDefaults().columns(2).build());
        username = field(credentials, "Proxy user:", SWT.BORDER);
        password = field(credentials, "Proxy password:", SWT.BORDER | SWT.PASSWORD);
    }

    private Text field(Composite parent, String text, int style) {
        new Label(parent, SWT.NONE).setText(text);
        Text field = new Text(parent, style);
        // The 200-pixel hint gives the field a starting width, and grab lets it take the rest of
        // the row.
        field.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(200, SWT.DEFAULT).build());
        return field;
    }

    @Override
    protected void doRefresh() {
        ProxySettings settings = ProxyConfig.getInstance().getProxySettings();
        method.select(settings.getMethod().ordinal());
        username.setText(settings.getUsername());
        password.setText(settings.getPassword().decrypt());
    }

    @Override
    public void apply() {
        if (!needsControl()) {
            // Math.max turns the -1 of an empty selection into index 0. For example, picking
            // "System proxy" gives index 1 and so values()[1].
            ProxySettings settings = new ProxySettings(ProxySelectionMethod.values()[Math.max(0, method.getSelectionIndex())]);
            settings.setUsername(username.getText().trim());
            // Only the user name is trimmed; the password is kept exactly as typed, spaces
            // included, and encrypted before it is stored.
            settings.setPassword(EncryptedPassword.of(password.getText()));
            ProxyConfig.getInstance().setProxySettings(settings);
        }
    }
}
