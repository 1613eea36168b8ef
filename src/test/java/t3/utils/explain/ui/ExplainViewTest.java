package t3.utils.explain.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.dataman.gui.MainWindow;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.Verbosity;
import t3.utils.query.QuietNamespace;

class ExplainViewTest {
	private Display display;

	@Test
	void runFullExplainShowsThePlanAgainWithExecutionStatistics() {
		TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
		MongoServer server = MongoStandIn.start();
		display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			MainWindow.create(shell);
			ConnectionInfo connection = new ConnectionInfo(new ConnectionTarget("local", MongoStandIn.uri(server)));
			// Inserts n = 0..4, so the filter n < 2 matches two documents (0 and 1) out of the
			// five that the scan must examine.
			for (int i = 0; i < 5; i++) {
				connection.getDatabase("shop").getCollection("orders").insertOne(new Document("n", i));
			}
			CTabFolder folder = new CTabFolder(shell, SWT.NONE);
			CTabItem item = new CTabItem(folder, SWT.NONE);
			ExplainView view = new ExplainView(folder, TabType.RESULT_VIEW);
			item.setControl(view);
			folder.setSelection(item);
			shell.open();

			view.explain(new QuietNamespace(connection, "shop", "orders").findFilter(new Document("n", new Document("$lt", 2))).withLimit(1), Verbosity.QUERY_PLANNER);
			waitFor(() -> text(view).contains("COLLSCAN"));
			// Line separators are normalised so the expected two-level tree matches on every
			// platform.
			assertEquals("LIMIT\n  COLLSCAN", text(view).strip().replace(System.lineSeparator(), "\n"));

			ToolItem fullExplain = ((ToolBar) find(view, ToolBar.class)).getItem(0);
			assertEquals("Run full explain", fullExplain.getText());
			assertTrue(fullExplain.isEnabled());
			// An empty Event is enough to fire the button's selection listeners without a real
			// mouse click.
			fullExplain.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			waitFor(() -> text(view).contains("nReturned"));
			// The regex replaces every measured time with 0 ms, so "executionTimeMillisEstimate: 3
			// ms" still matches the expected text.
			assertEquals("LIMIT (nReturned: 1, executionTimeMillisEstimate: 0 ms)\n  COLLSCAN (nReturned: 2, executionTimeMillisEstimate: 0 ms, docsExamined: 5)",
					text(view).strip().replace(System.lineSeparator(), "\n").replaceAll("Estimate: \\d+ ms", "Estimate: 0 ms"));

			// a click on the box of the COLLSCAN (below the LIMIT's) shows its details and its JSON
			Control canvas = find(view, org.eclipse.swt.widgets.Canvas.class);
			org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
			click.x = 100;
			click.y = 130;
			canvas.notifyListeners(SWT.MouseDown, click);
			// The details are read straight after the MouseDown, with no wait, and are taken from
			// the first Text found under the canvas's grandparent.
			String details = ((org.eclipse.swt.widgets.Text) find(canvas.getParent().getParent(), org.eclipse.swt.widgets.Text.class)).getText();
			assertTrue(details.startsWith("Stage: COLLSCAN\nReturned: 2\n"), details);
			assertTrue(details.contains("Docs examined: 5\nFilter: {\"n\": {\"$lt\": 2}}\n\n{"), details);
			assertTrue(details.contains("\"direction\": \"forward\""), details);
		} finally {
			// Clearing the licence gate and disposing the shell in finally keeps later tests from
			// seeing this licence or window, even when an assertion fails.
			TestLicenceGate.open(null);
			shell.dispose();
			server.shutdownNow();
		}
	}

	/**
	 * Depth-first search that returns the first control of the given type in child order, or null
	 * when the tree holds none.
	 */
	private static Control find(Composite composite, Class<?> type) {
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				return child;
			}
			if (child instanceof Composite && find((Composite) child, type) != null) {
				return find((Composite) child, type);
			}
		}
		return null;
	}

	/** The text of the plan that the view shows as a diagram. */
	private static String text(ExplainView view) {
		try {
			// Reflection is used because the plan sits in the private field currentDocument; a
			// null plan reads as the empty string.
			java.lang.reflect.Field field = ExplainView.class.getDeclaredField("currentDocument");
			field.setAccessible(true);
			QueryPlan plan = (QueryPlan) field.get(view);
			return plan == null ? "" : plan.toText();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the SWT event loop until the condition holds, so the view's updates can reach the
	 * display thread, and fails after 10 seconds. When readAndDispatch finds no pending event it
	 * returns false, and sleep then blocks until the next event arrives.
	 */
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
