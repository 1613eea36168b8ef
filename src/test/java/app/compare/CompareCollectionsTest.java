package app.compare;

import t3.dataman.gui.TestWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.ui.settings.FieldNameEditingSupport;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;
import t3.utils.tree.CollectionItem;
import t3.utils.tree.ConnectionItem;
import t3.utils.tree.DatabaseItem;

class CompareCollectionsTest {

	private final List<String> results = new ArrayList<>();
	private final List<String> batchSizes = new ArrayList<>();

	@Test
	void compareWithRunsAsATaskAndTheSettingsOfThePairComeBack() throws Exception {
		// A fresh temporary data folder keeps settings saved by earlier runs out of the test.
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("compare").toString());
		// Opens the licence gate with a trial that is still valid for ten days.
		TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
		MongoServer server = MongoStandIn.start();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			TestWindow opened = TestWindow.open(shell);
			MainWindow window = opened.window();
			ConnectionInfo conn = window.getConnectionService().addConnection(MongoStandIn.uri(server));
			// Source a holds _id 1 (x 1), 2 (x 2) and 3, and target b holds 1 (x 5), 2 (x 2), 4
			// and 5. That gives one equal document (2), one different (1, in x), one only in
			// source (3) and two only in target (4 and 5).
			conn.getDatabase("shop").getCollection("a").insertMany(List.of(new Document("_id", 1).append("x", 1),
				new Document("_id", 2).append("x", 2), new Document("_id", 3)));
			conn.getDatabase("shop").getCollection("b").insertMany(List.of(new Document("_id", 1).append("x", 5),
				new Document("_id", 2).append("x", 2), new Document("_id", 4), new Document("_id", 5)));
			CollectionItem source = new CollectionItem(new DatabaseItem(new ConnectionItem(conn), "shop"), "a");

			for (int run = 0; run < 2; run++) {
				int expected = run + 1;
				// A fresh Driver for each run polls every 100 ms until it has read the result
				// dialog.
				display.timerExec(100, new Driver(display));
				CompareCollections.start(shell, source);
				long end = System.currentTimeMillis() + 20000;
				// Pumps events until this run has added its result or 20 seconds have passed; on a
				// timeout the later assertions fail.
				while (results.size() < expected && System.currentTimeMillis() < end) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			}
			// Only the first run's summary is checked, since both runs compare the same data.
			String text = results.get(0);
			assertTrue(text.contains("Equal: 1\nDifferent: 1\nOnly in source: 1\nOnly in target: 2"), text);
			assertTrue(text.contains("\n1: x"), text);
			// The first settings dialog shows 1000 and the second shows the 7 entered in the
			// first, which proves the pair's settings were kept.
			assertEquals(List.of("1000", "7"), batchSizes);
			// Each run left one task in the task manager.
			assertEquals(2, window.getTaskManager().getTasks().size());
			window.getConnectionService().removeConnection(conn);
		} finally {
			shell.dispose();
			server.shutdownNow();
		}
	}

	@Test
	void editingAFieldNameWithAnAmpersandKeepsIt() {
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell, SWT.FULL_SELECTION);
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.setLabelProvider(new ColumnLabelProvider());
			column.setEditingSupport(new FieldNameEditingSupport(viewer));
			// Editing opens the cell editor on the rule, and applying writes its value back
			// through FieldNameEditingSupport, which must leave the name unchanged.
			FieldRule rule = new FieldRule("R&D", MatchType.ABSOLUTE_PATH);
			viewer.setInput(List.of(rule));
			viewer.editElement(rule, 0);
			viewer.applyEditorValue();
			assertEquals("R&D", rule.fieldName);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Plays the user: picks collection b, sets the batch size to 7 and compares, reads the summary.
	 */
	private class Driver implements Runnable {
		private final Display display;

		Driver(Display display) {
			this.display = display;
		}

		@Override
		public void run() {
			// Looks at every visible shell on each tick and recognizes the dialogs by their title
			// text.
			for (Shell s : display.getShells()) {
				if (s.isDisposed() || !s.isVisible()) {
					continue;
				}
				if (s.getText().startsWith("Compare with")) {
					Tree tree = (Tree) find(s, c -> c instanceof Tree);
					// Searches the databases under the last top-level item of the tree for
					// collection b.
					for (TreeItem db : tree.getItem(tree.getItemCount() - 1).getItems()) {
						for (TreeItem coll : db.getItems()) {
							if (coll.getText().equals("b")) {
								tree.setSelection(coll);
								Event e = new Event();
								e.item = coll;
								// setSelection alone sends no Selection event, so the listeners
								// are notified by hand, with the item set on the event.
								tree.notifyListeners(SWT.Selection, e);
							}
						}
					}
					press(s, "OK");
				} else if (s.getText().startsWith("Comparison settings")) {
					Text batch = (Text) find(s, c -> c instanceof Text);
					batchSizes.add(batch.getText());
					batch.setText("7");
					press(s, "Compare");
				} else if (s.getText().equals("Comparison")) {
					// Stores the summary text and closes the dialog; returning here ends the
					// polling for this run.
					results.add(((Label) find(s, c -> c instanceof Label && ((Label) c).getText().contains("Equal"))).getText());
					press(s, "OK");
					return;
				}
			}
			// No result yet, so poll again in 100 ms.
			display.timerExec(100, this);
		}

		private void press(Shell s, String text) {
			Button b = (Button) find(s, c -> c instanceof Button && ((Button) c).getText().equals(text));
			// Fires Selection directly instead of clicking, which is enough to run the button's
			// listeners.
			b.notifyListeners(SWT.Selection, new Event());
		}

		private Control find(Composite parent, Predicate<Control> test) {
			// Depth-first search in child order: the first match wins, and null means no match.
			for (Control c : parent.getChildren()) {
				if (test.test(c)) {
					return c;
				}
				if (c instanceof Composite) {
					Control found = find((Composite) c, test);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}
}
