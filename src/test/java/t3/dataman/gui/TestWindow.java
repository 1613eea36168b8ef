/*
 * Joins a MainWindow on a test's shell to a new ConnectionManager, which becomes the global one
 * through ConnectionManagerHolder, and to a DefaultConnectionService over that manager. The
 * service refreshes the window's connections on change. Contents are built before the service is
 * set, and the window opens last.
 */
package t3.dataman.gui;

import org.eclipse.swt.widgets.Shell;

import t3.connections.impl.DefaultConnectionService;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;

/**
 * The main window on a test's shell, joined to its connection manager and connection service as
 * AppRunner joins them, and open.
 */
public record TestWindow(MainWindow window, ConnectionManager manager, DefaultConnectionService service) {

	public static TestWindow open(Shell shell) {
		ConnectionManager manager = new ConnectionManager();
		ConnectionManagerHolder.set(manager);
		MainWindow window = MainWindow.create(shell);
		window.createContents();
		DefaultConnectionService service = new DefaultConnectionService(manager);
		service.setRefreshHandler(() -> window.refreshConnections(shell));
		window.setConnectionService(service);
		window.open();
		return new TestWindow(window, manager, service);
	}
}
