package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.connections.impl.DefaultConnectionService;
import t3.utils.AccessChecker;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettingsService;

class NavigatorTest {

	@Test
	void navigatorListsTheDatabasesAndCollectionsOfAnAddedConnection() throws Exception {
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("navigator").toString());
		TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
		assertTrue(AccessChecker.isLicensed());

		MongoServer server = MongoStandIn.start();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		DefaultConnectionService service = null;
		try {
			TestWindow opened = TestWindow.open(shell);
			MainWindow window = opened.window();
			service = opened.service();
			ConnectionManager manager = opened.manager();

			service.addConnection(MongoStandIn.uri(server)).getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
			// The manager's first connection is the one the service just added, so this write
			// lands in the same `shop` database.
			manager.getConnections().get(0).getDatabase("shop").getCollection("customers").insertOne(new Document("n", 2));

			window.getConnectionTree().getTreeViewer().expandAll();
			TreeItem connection = window.getConnectionTree().getTreeViewer().getTree().getItem(0);
			TreeItem shop = connection.getItem(0);
			assertEquals("shop", shop.getText());
			List<String> collections = new ArrayList<>();
			for (TreeItem item : shop.getItems()) {
				collections.add(item.getText());
			}
			// `customers` comes first although `orders` was written first, so the tree is not in
			// insertion order.
			assertEquals(List.of("customers", "orders"), collections);
			// the connection was saved with the app's data
			assertEquals(1, ConnectionSettingsService.INSTANCE.getConnections().size());
		} finally {
			// later tests read the saved connections; they find none of this one
			if (service != null && !service.getConnections().isEmpty()) {
				// Removed in `finally` even when an assertion fails, so the saved connection
				// cannot leak into other tests.
				service.removeConnection(service.getConnections().get(0));
			}
			shell.dispose();
			server.shutdownNow();
		}
	}
}
