/*
 * Drives the data masking tab from the navigator's context menu through to a written collection.
 * It uses an Enterprise trial, two hr.people documents on an in-memory MongoDB, and a
 * character-masking rule on name checked in the preview. A child field is added through its dialog
 * with undo and redo, a task writes to people_masked, and a target equal to the source is refused.
 * Blocking dialogs are answered by timer callbacks that look for the dialog's title every 200 ms.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.dataman.gui.TestWindow;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.connections.impl.DefaultConnectionService;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.tasks.Task;
import t3.utils.tree.CollectionItem;

class DataMaskingTabTest {

	@Test
	void navigatorOpensTheMaskingTabWhoseRulesMaskThePreviewAndTheWrittenCollection() throws Exception {
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("masking").toString());
		TestLicenceGate.open(new TrialLicense(Edition.ENTERPRISE, LocalDate.now().plusDays(10), false, false));
		MongoServer server = MongoStandIn.start();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Stays null until the window is open, so finally removes the connection only if setup got
		// that far.
		DefaultConnectionService service = null;
		try {
			TestWindow opened = TestWindow.open(shell);
			MainWindow window = opened.window();
			service = opened.service();
			ConnectionManager manager = opened.manager();
			service.addConnection(MongoStandIn.uri(server)).getDatabase("hr").getCollection("people").insertMany(List.of(
					new Document("_id", 1).append("name", "Alice").append("age", 30),
					new Document("_id", 2).append("name", "Bob").append("age", 40)));

			// Data masking from the navigator's context menu on the collection
			window.getConnectionTree().getTreeViewer().expandAll();
			// After expandAll, the first item at each level is the single connection, the hr
			// database and the people collection.
			CollectionItem people = (CollectionItem) window.getConnectionTree().getTreeViewer().getTree().getItem(0).getItem(0).getItem(0).getData();
			window.getConnectionTree().getTreeViewer().setSelection(new StructuredSelection(people));
			// Fires the menu's Show listeners, as a real pop-up would, before its items are
			// searched.
			window.getConnectionTree().getControl().getMenu().notifyListeners(SWT.Show, new Event());
			MenuItem masking = null;
			for (MenuItem item : window.getConnectionTree().getControl().getMenu().getItems()) {
				// Keeps the last item titled Data masking; it stays null if there is none.
				masking = "Data masking".equals(item.getText()) ? item : masking;
			}
			masking.notifyListeners(SWT.Selection, new Event());
			MaskingTabView view = ((MaskingTab) window.getContentPane().getActiveTab()).getView();
			// The tab loads its action and preview asynchronously, so the test waits until both
			// exist and the preview shows Alice.
			waitFor(display, () -> view.model.getAction() != null && view.resultView.getText().contains("Alice"));

			// a technique for the selected field
			FieldNode name = view.model.getAction().fieldNode.getChildren().stream()
					.filter(f -> f.getSchemaField().getName().equals("name")).findFirst().get();
			view.treeComposite.select(name);
			view.treeComposite.getTreeViewer().getTree().notifyListeners(SWT.Selection, new Event());
			// The combo index is taken as the enum ordinal, so the combo lists the techniques in
			// enum order.
			view.techniqueCombo.select(MaskingTechnique.CHARACTER_MASKING.ordinal());
			view.techniqueCombo.notifyListeners(SWT.Selection, new Event());
			assertEquals("1 field masked", ((MaskingTab) window.getContentPane().getActiveTab()).resultsPanel.tableViewer.getTable().getItem(0).getText(1));
			view.refresh();
			// Character masking keeps the first letter and stars the rest: Alice becomes A**** and
			// Bob becomes B**.
			waitFor(display, () -> view.resultView.getText().contains("A****") && view.resultView.getText().contains("B**"));

			// add a child field through its dialog, undo and redo
			view.treeComposite.getTreeViewer().setSelection(StructuredSelection.EMPTY);
			// The timer is set before execute, because execute blocks in the modal Add child field
			// dialog.
			display.timerExec(300, () -> answerFieldDialog(display, "nickname"));
			view.commandHandler.execute(view.childFieldAction);
			// The three root fields plus nickname make 4; undo removes it, and redo puts it back
			// as the fourth child.
			assertEquals(4, view.model.getAction().fieldNode.getChildren().size());
			view.commandHandler.undo();
			assertEquals(3, view.model.getAction().fieldNode.getChildren().size());
			view.commandHandler.redo();
			assertEquals("nickname", view.model.getAction().fieldNode.getChildren().get(3).getSchemaField().getName());

			// the masked documents go to the target collection through a task
			Task task = view.writeTo("people_masked");
			waitFor(display, task::isFinished);
			List<String> names = new ArrayList<>();
			manager.getConnections().get(0).getDatabase("hr").getCollection("people_masked").find().forEach(d -> names.add(d.getString("name")));
			// Both documents arrive in insertion order with name masked, and the task is listed by
			// the window's task manager.
			assertEquals(List.of("A****", "B**"), names);
			assertTrue(window.getTaskManager().getTasks().contains(task));

			// the source itself, typed with a space around it, is refused as the target
			List<Boolean> okEnabled = new ArrayList<>();
			// tryTarget only reads whether OK is enabled and then closes the dialog, so nothing is
			// written.
			display.timerExec(300, () -> tryTarget(display, " people ", okEnabled));
			List<Control> controls = new ArrayList<>();
			// The Write to collection... button is found among all controls under the view.
			collect(view, controls);
			controls.stream().filter(c -> c instanceof Button && "Write to collection...".equals(((Button) c).getText())).findFirst()
					.get().notifyListeners(SWT.Selection, new Event());
			// Exactly one reading, false: the target typed with surrounding spaces is treated as
			// the source collection, so OK stays disabled.
			assertEquals(List.of(false), okEnabled);
		} finally {
			if (service != null && !service.getConnections().isEmpty()) {
				service.removeConnection(service.getConnections().get(0));
			}
			TestLicenceGate.open(null);
			shell.dispose();
			server.shutdownNow();
		}
	}

	/**
	 * Retries every 200 ms until a shell titled Add child field exists, then types the name into
	 * its first Text and presses OK.
	 */
	private static void answerFieldDialog(Display display, String fieldName) {
		for (Shell dialog : display.getShells()) {
			if ("Add child field".equals(dialog.getText())) {
				List<Control> controls = new ArrayList<>();
				collect(dialog, controls);
				controls.stream().filter(c -> c instanceof Text).findFirst().ifPresent(t -> ((Text) t).setText(fieldName));
				controls.stream().filter(c -> c instanceof Button && "OK".equals(((Button) c).getText())).findFirst()
						.ifPresent(b -> b.notifyListeners(SWT.Selection, new Event()));
				return;
			}
		}
		display.timerExec(200, () -> answerFieldDialog(display, fieldName));
	}

	/**
	 * Like answerFieldDialog, but records whether OK is enabled and closes the dialog instead of
	 * pressing OK.
	 */
	private static void tryTarget(Display display, String target, List<Boolean> okEnabled) {
		for (Shell dialog : display.getShells()) {
			if ("Write masked documents".equals(dialog.getText())) {
				List<Control> controls = new ArrayList<>();
				collect(dialog, controls);
				controls.stream().filter(c -> c instanceof Text).findFirst().ifPresent(t -> ((Text) t).setText(target));
				controls.stream().filter(c -> c instanceof Button && "OK".equals(((Button) c).getText())).findFirst()
						.ifPresent(b -> okEnabled.add(b.isEnabled()));
				dialog.close();
				return;
			}
		}
		display.timerExec(200, () -> tryTarget(display, target, okEnabled));
	}

	/**
	 * Adds the control itself and then every descendant, in pre-order.
	 */
	private static void collect(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, controls);
			}
		}
	}

	/**
	 * Polls for up to 20 seconds. When no event is waiting, a 20 ms no-op timer wakes sleep so the
	 * condition and deadline are checked again.
	 */
	static void waitFor(Display display, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}
}
