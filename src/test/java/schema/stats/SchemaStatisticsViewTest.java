package schema.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.tree.CollectionItem;
import t3.utils.tree.ConnectionItem;
import t3.utils.tree.DatabaseItem;

class SchemaStatisticsViewTest {
	private Display display;

	@Test
	void schemaStatisticsSampleInATaskShowTheReportAndOpenAgainFromTheKeptAnalysis() throws Exception {
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("schema").toString());
		TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
		MongoServer server = MongoStandIn.start();
		display = Display.getDefault();
		Shell shell = new Shell(display);
		ConnectionManager manager = new ConnectionManager();
		ConnectionInfo connection = null;
		try {
			ConnectionManagerHolder.set(manager);
			MainWindow window = MainWindow.create(shell);
			window.createContents();
			window.open();
			connection = manager.addConnection("local", MongoStandIn.uri(server));
			for (int i = 0; i < 10; i++) {
				connection.getDatabase("shop").getCollection("orders").insertOne(new Document("name", "item" + i % 2)
						.append("tags", List.of("a", "b").subList(0, i % 3 == 0 ? 1 : 2)).append("addr", i < 4 ? new Document("city", "Bern") : "none"));
			}
			window.getConnectionTree().reload();
			CollectionItem orders = new CollectionItem(new DatabaseItem(new ConnectionItem(connection), "shop"), "orders");
			window.getConnectionTree().getTreeViewer().expandToLevel(new ConnectionItem(connection), 2);
			window.getConnectionTree().getTreeViewer().setSelection(new StructuredSelection(orders));

			runMenu(window, "OK");
			waitFor(() -> window.getContentPane().getActiveTab() instanceof DocumentRecord);
			DocumentRecord tab = (DocumentRecord) window.getContentPane().getActiveTab();
			assertTrue(window.getTaskManager().getTasks().size() > 0);
			assertTrue(report(tab).startsWith("Number of Matching Documents Analyzed : 10\nTotal Number of Documents in Collection : 10\n"), report(tab));

			// walk into the documents' fields, then into "addr"
			walkInto(tab, "Object");
			assertEquals(List.of("_id", "name", "tags", "addr"), texts(table(tab, 1)));
			walkInto(tab, "addr");
			assertTrue(report(tab).contains("Path Name : addr\nTotal Occurrences : 10\n"), report(tab));
			assertTrue(report(tab).contains("    - The type 'Object' occurs with 40.0% probability.\n    - The type 'String' occurs with 60.0% probability.\n"), report(tab));
			assertEquals(List.of("(root)", "addr"), texts(table(tab, 0)));
			button(tab, "Back").notifyListeners(SWT.Selection, new Event());
			assertTrue(report(tab).startsWith("Type : Sub-document instance\n"), report(tab));
			button(tab, "Copy report").notifyListeners(SWT.Selection, new Event());
			Clipboard clipboard = new Clipboard(display);
			assertEquals(report(tab), clipboard.getContents(TextTransfer.getInstance()));
			clipboard.dispose();

			// the kept analysis opens without sampling
			connection.getDatabase("shop").getCollection("orders").drop();
			runMenu(window, "Open kept");
			waitFor(() -> window.getContentPane().getActiveTab() != tab);
			assertTrue(report((DocumentRecord) window.getContentPane().getActiveTab()).startsWith("Number of Matching Documents Analyzed : 10\n"));
		} finally {
			// the saved connection and the licence stay with this test
			if (connection != null) {
				manager.removeConnection(connection);
			}
			TestLicenceGate.open(null);
			shell.dispose();
			server.shutdownNow();
		}
	}

	/** Picks Schema statistics in the navigator's menu and presses the button of the dialog it opens. */
	private void runMenu(MainWindow window, String button) {
		display.timerExec(300, () -> button(display.getActiveShell(), button).notifyListeners(SWT.Selection, new Event()));
		Menu menu = window.getConnectionTree().getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if ("Schema statistics".equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	private static void walkInto(DocumentRecord tab, String name) {
		Table inside = table(tab, 1);
		for (int i = 0; i < inside.getItemCount(); i++) {
			if (inside.getItem(i).getText(0).equals(name)) {
				Event event = new Event();
				event.item = inside.getItem(i);
				inside.notifyListeners(SWT.DefaultSelection, event);
				return;
			}
		}
		throw new AssertionError("nothing named " + name + " in " + texts(inside));
	}

	private static String report(DocumentRecord tab) {
		return ((Text) all(tab).stream().filter(Text.class::isInstance).findFirst().get()).getText();
	}

	private static Table table(DocumentRecord tab, int index) {
		return (Table) all(tab).stream().filter(Table.class::isInstance).skip(index).findFirst().get();
	}

	private static Button button(Composite composite, String text) {
		return (Button) all(composite).stream().filter(control -> control instanceof Button && text.equals(((Button) control).getText())).findFirst().get();
	}

	private static List<String> texts(Table table) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < table.getItemCount(); i++) {
			texts.add(table.getItem(i).getText(0));
		}
		return texts;
	}

	private static List<Control> all(Composite composite) {
		List<Control> controls = new ArrayList<>();
		for (Control child : composite.getChildren()) {
			controls.add(child);
			if (child instanceof Composite) {
				controls.addAll(all((Composite) child));
			}
		}
		return controls;
	}

	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
