/*
 * Adds a Connection settings... entry to the navigator's context menu for connection items; the
 * entry opens a dialog whose ProxySettingsPanel is filled from the connection target's proxy. On
 * OK the panel is validated, its parameters replace the target's proxy, and ConnectionManager
 * stores the changed connection. An IOException or runtime error at any of these steps is shown in
 * a message box, and the dialog stays open.
 */
package t3.utils.proxy;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.tree.ConnectionItem;

/**
 * Connection settings... of a connection in the navigator: its proxy (application default,
 * direct, or a custom HTTP or SOCKS proxy), saved with the connection.
 */
public class ConnectionSettingsDialog extends Dialog {
    private final ConnectionInfo connection;
    private ProxySettingsPanel panel;

    public ConnectionSettingsDialog(Shell shell, ConnectionInfo connection) {
        super(shell);
        this.connection = connection;
    }

    /** The navigator's context menu item on a connection. */
    public static void contribute(IMenuManager menu, Object selected) {
        // Any other selection adds nothing to the menu.
        if (selected instanceof ConnectionItem) {
            // The connection is taken when the menu is built and captured by the action.
            ConnectionInfo connection = ((ConnectionItem) selected).getConnection();
            menu.add(new Action("Connection settings...") {
                @Override
                public void run() {
                    new ConnectionSettingsDialog(t3.dataman.gui.MainWindow.getShell(), connection).open();
                }
            });
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Connection settings: " + connection.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        panel = new ProxySettingsPanel(area);
        // Runs after the constructor has set connection, so the panel starts with the saved proxy.
        panel.loadParameters(connection.getTarget().getProxy());
        return area;
    }

    @Override
    protected void okPressed() {
        try {
            // Each step can throw, and the first failure skips the steps after it.
            panel.validate();
            connection.getTarget().setProxy(panel.getParameters());
            ConnectionManager.getInstance().updateConnection(connection);
        } catch (IOException | RuntimeException e) {
            MessageDialog.openError(getShell(), "Connection settings", e.getMessage());
            // Returning before super.okPressed keeps the dialog open so the user can correct the
            // input.
            return;
        }
        super.okPressed();
    }
}
