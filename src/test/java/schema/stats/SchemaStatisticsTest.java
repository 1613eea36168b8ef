package schema.stats;

import t3.dataman.gui.TestWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.connections.impl.DefaultConnectionService;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.tree.CollectionItem;

class SchemaStatisticsTest {

	@Test
	void navigatorSamplesACollectionAsATaskShowsItsStatisticsAndOpensTheSavedAnalysisAgain() throws Exception {
		// The data directory points at a fresh temporary folder before `TestWindow.open`, so the
		// window starts from that empty directory.
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("schema").toString());
		TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
		MongoServer server = MongoStandIn.start();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Stays null if opening the window throws, so the `finally` block skips removing the
		// connection.
		DefaultConnectionService service = null;
		try {
			TestWindow opened = TestWindow.open(shell);
			MainWindow window = opened.window();
			service = opened.service();
			// The expected percentages below hold when the two sampled documents are `_id` 1 and
			// 2. Both have `user` as a sub-document, and only `_id` 2 has `user.age`, which gives
			// 100%, 100% and 50%. Document 3's string `user` would lower the Object share.
			service.addConnection(MongoStandIn.uri(server)).getDatabase("shop").getCollection("orders").insertMany(List.of(
					new Document("_id", 1).append("user", new Document("name", "Ann")).append("tags", List.of("a", "b")),
					new Document("_id", 2).append("user", new Document("name", "Bo").append("age", 3)).append("when", new Date(0)),
					new Document("_id", 3).append("user", "none")));

			window.getConnectionTree().getTreeViewer().expandAll();
			// Index path connection 0, then database 0 (`shop`), then collection 0. `orders` is
			// the only collection here, so index 0 is safe.
			CollectionItem orders = (CollectionItem) window.getConnectionTree().getTreeViewer().getTree().getItem(0).getItem(0).getItem(0).getData();
			window.getConnectionTree().getTreeViewer().setSelection(new StructuredSelection(orders));
			// the sample size dialog takes 2 documents
			display.timerExec(300, () -> {
				for (Shell dialog : display.getShells()) {
					if ("Schema statistics".equals(dialog.getText())) {
						((Text) find(dialog, Text.class, null)).setText("2");
						find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
					}
				}
			});
			menuItem(window, "Schema statistics").notifyListeners(SWT.Selection, new Event());
			// The analysis finishes asynchronously, so the test pumps events until the active tab
			// becomes a `DocumentRecord`.
			waitFor(display, () -> window.getContentPane().getActiveTab() instanceof DocumentRecord);
			DocumentRecord view = (DocumentRecord) window.getContentPane().getActiveTab();
			assertTrue(view.getReportText().startsWith("Number of Matching Documents Analyzed : 2\nTotal Number of Documents in Collection : 3\n"),
					view.getReportText());

			// walk into user, its Object type, and back to the root by the path
			assertEquals("user  100.0%", view.children.getItem(1).getText());
			open(view, 1);
			assertTrue(view.getReportText().contains("Path Name : user\n"), view.getReportText());
			assertEquals("Object  100.0%", view.children.getItem(0).getText());
			open(view, 0);
			assertTrue(view.getReportText().contains("Type : Sub-document instance\n"), view.getReportText());
			assertEquals("age  50.0%", view.children.getItem(1).getText());
			String rootReport = view.getReportText();
			// Entry 0 of the path selector is the root. Selecting it with a fired Selection event
			// jumps back up. The selector still lists all three levels (root, `user`, Object).
			view.path.setSelection(0);
			view.path.notifyListeners(SWT.Selection, new Event());
			assertTrue(view.getReportText().startsWith("Number of Matching Documents Analyzed : 2"));
			assertEquals(3, view.path.getItemCount());

			// the saved analysis opens again without sampling
			menuItem(window, "Open saved schema statistics").notifyListeners(SWT.Selection, new Event());
			DocumentRecord reopened = (DocumentRecord) window.getContentPane().getActiveTab();
			// A separate tab object, yet its root report equals the first tab's, since that tab
			// was returned to the root above.
			assertTrue(reopened != view);
			assertEquals(view.getReportText(), reopened.getReportText());
			open(reopened, 1);
			open(reopened, 0);
			assertEquals(rootReport, reopened.getReportText());
		} finally {
			// The connection is removed so that later tests reading the saved connections do not
			// find this one.
			if (service != null && !service.getConnections().isEmpty()) {
				service.removeConnection(service.getConnections().get(0));
			}
			shell.dispose();
			server.shutdownNow();
		}
	}

	/**
	 * Selects the row and fires DefaultSelection, the event a double-click or Enter would send, to
	 * step into that child.
	 */
	private static void open(DocumentRecord view, int row) {
		view.children.setSelection(row);
		view.children.notifyListeners(SWT.DefaultSelection, new Event());
	}

	private static MenuItem menuItem(MainWindow window, String text) {
		// Sends `SWT.Show` first, so any listener that fills the menu on show has run before the
		// items are read.
		window.getConnectionTree().getControl().getMenu().notifyListeners(SWT.Show, new Event());
		for (MenuItem item : window.getConnectionTree().getControl().getMenu().getItems()) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		// Fails the test with the missing label instead of returning null.
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * Depth-first search through composites. When `text` is non-null, the control is cast to
	 * `Button` to compare labels, so a label filter only works for `Button` types.
	 */
	private static Control find(Control control, Class<?> type, String text) {
		if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
			return control;
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Control found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void waitFor(Display display, BooleanSupplier condition) {
		// A 20-second deadline; past it the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// When nothing is pending, a no-op 20 ms timer makes sure `sleep` wakes, so the
				// condition is checked again at least every 20 ms.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}
}
