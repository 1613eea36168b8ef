/*
 * Runs the Tools > Script job flow end to end on a real SWT display against an in-memory MongoDB
 * server. The menu opens a script job tab. A dialog, answered from a queued runnable, picks the
 * shop database. The editor text is exported to a file, and the job is saved and then read back
 * into a fresh tab. The data directory property and the licence gate are process-wide, so both are
 * set before the window opens, and the gate, shell and server are reset in finally.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.connections.impl.DefaultConnectionService;
import t3.dataman.gui.scriptdialog.ScriptJobTab;
import t3.dataman.gui.scriptmodel.ScriptUnit;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;

class ScriptJobTabTest {

	@Test
	void toolsScriptJobAddsAUnitForAPickedDatabaseEditsExportsAndSavesIt() throws Exception {
		// A throwaway temp directory becomes the data directory, so the saved job and the export
		// folder never touch real user data.
		Path dataDir = Files.createTempDirectory("scriptjob");
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
		// The main window sits behind the licence gate, so a PRO trial that is still valid for ten
		// more days is installed first.
		TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
		MongoServer server = MongoStandIn.start();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			TestWindow opened = TestWindow.open(shell);
			MainWindow window = opened.window();
			DefaultConnectionService service = opened.service();
			ConnectionInfo added = service.addConnection(MongoStandIn.uri(server));
			// MongoDB lists a database only once it holds data, so one document is inserted to
			// make shop appear in the dialog's tree.
			added.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));

			// Index 1 assumes Script job is the second entry of the Tools menu; the next assertion
			// confirms it.
			MenuItem item = java.util.Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&Tools")).findFirst().orElseThrow().getMenu().getItem(1);
			assertEquals("&Script job", item.getText());
			item.notifyListeners(SWT.Selection, new Event());
			ScriptJobTab tab = (ScriptJobTab) window.getContentPane().getActiveTab();

			// addUnit opens a modal dialog that spins its own event loop. This runnable is queued
			// first, so it runs inside that loop while the dialog is the active shell.
			display.asyncExec(() -> {
				Shell dialog = display.getActiveShell();
				Button ok = find(dialog, Button.class, "OK");
				Tree tree = find(dialog, Tree.class, null);
				// The last top-level item is taken as the connection added just above.
				TreeItem connection = tree.getItem(tree.getItemCount() - 1);
				Event expand = new Event();
				expand.item = connection;
				// setExpanded sends no SWT.Expand event, so the event is fired by hand first; any
				// listener that fills in the database children then runs.
				tree.notifyListeners(SWT.Expand, expand);
				connection.setExpanded(true);
				TreeItem shop = null;
				for (TreeItem database : connection.getItems()) {
					if ("shop".equals(database.getText())) {
						shop = database;
					}
				}
				// setSelection sends no Selection event either, so one is notified with shop as
				// its item; this lets the dialog take the database before OK is pressed.
				tree.setSelection(shop);
				Event select = new Event();
				select.item = shop;
				tree.notifyListeners(SWT.Selection, select);
				ok.notifyListeners(SWT.Selection, new Event());
			});
			// Returns only after the queued runnable has pressed OK and the dialog has closed, so
			// the unit already exists here.
			tab.addUnit();
			assertEquals(1, tab.getJob().getUnits().size());
			// Column 1 shows the unit's source, with the database name last after " > ".
			assertTrue(tab.getUnitsViewer().getTable().getItem(0).getText(1).endsWith(" > shop"));

			tab.getEditor().setText("db.orders.find()");
			// exportTo writes the editor text to a file under out and returns that file's path;
			// column 2 of the unit row then holds the export folder.
			Path exported = tab.exportTo(dataDir.resolve("out"));
			assertEquals("db.orders.find()", Files.readString(exported));
			assertEquals(dataDir.resolve("out").toString(), tab.getUnitsViewer().getTable().getItem(0).getText(2));

			tab.save();
			// A new tab on the same folder loads the job saved to the data directory; the matching
			// job id shows it is the same job and not a new one.
			ScriptJobTab reopened = new ScriptJobTab(window.getContentPane().getFolder());
			ScriptUnit unit = (ScriptUnit) reopened.getJob().getUnits().get(0);
			assertEquals("db.orders.find()", unit.getScript());
			assertEquals("shop", unit.getSource().getLevel1Name());
			assertEquals(tab.getJob().getJobId(), reopened.getJob().getJobId());
			service.removeConnection(added);
		} finally {
			shell.dispose();
			server.shutdownNow();
			TestLicenceGate.open(null);
		}
	}

	/**
	 * Depth-first, pre-order search that returns the first control that is an instance of type
	 * and, when a label is given, whose Button text equals it; returns null if nothing matches.
	 */
	private static <T> T find(Control control, Class<T> type, String label) {
		if (type.isInstance(control) && (label == null || label.equals(((Button) control).getText()))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
