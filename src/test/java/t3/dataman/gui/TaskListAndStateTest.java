/*
 * Covers the Tools > Tasks list and the session state that remembers the last URI typed into the
 * Connect dialog. Each test gets a new temp data directory, a PRO trial licence, a
 * SessionStateStore initialised on that directory and a main window. Menu entries are found by
 * their text with & removed. Modal dialogs are answered by runnables queued with asyncExec before
 * the menu item fires. waitFor pumps events for up to five seconds and then asserts.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.connections.impl.DefaultConnectionService;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.state.SessionStateStore;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskListTab;
import t3.utils.tasks.TaskState;

class TaskListAndStateTest {
	private Display display;
	private Shell shell;
	private MainWindow window;
	private Path dataDir;

	@BeforeEach
	void openMainWindow() throws Exception {
		dataDir = Files.createTempDirectory("tasks");
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
		TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
		// The store is initialised on the same directory before the window opens; the restart test
		// stops it and initialises it again here.
		SessionStateStore.initialize(dataDir);
		display = Display.getDefault();
		shell = new Shell(display);
		TestWindow opened = TestWindow.open(shell);
		window = opened.window();
		DefaultConnectionService service = opened.service();
	}

	@AfterEach
	void close() {
		shell.dispose();
		TestLicenceGate.open(null);
	}

	/**
	 * & is removed from both menu levels and the item is matched by prefix, so "Tasks" matches the
	 * text "Tasks\tCtrl+Shift+T" with its accelerator.
	 */
	private MenuItem menuItem(String menu, String item) {
		for (MenuItem top : shell.getMenuBar().getItems()) {
			if (top.getText().replace("&", "").equals(menu)) {
				for (MenuItem sub : top.getMenu().getItems()) {
					if (sub.getText().replace("&", "").startsWith(item)) {
						return sub;
					}
				}
			}
		}
		throw new AssertionError(menu + " > " + item + " is missing");
	}

	/**
	 * The loop stops when the condition holds or five seconds pass; the final assertTrue then
	 * fails the test if it still does not hold.
	 */
	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void toolsTasksListsTheRunningTasksNewestFirstAndCancelsTheSelectedOneWithItsSubtasks() throws Exception {
		// release is never counted down in this test, so Copy shop keeps running until it is
		// cancelled.
		CountDownLatch release = new CountDownLatch(1);
		// Export orders reports 10 of 10 and finishes at once. Copy shop reports 5 of 20 and then
		// waits. orders is created as a subtask of Copy shop and started separately.
		Task done = window.getTaskManager().newTask().title("Export orders").start(task -> task.reportProgress(10, 10));
		Task copy = window.getTaskManager().newTask().title("Copy shop").propagatesCancellation().start(task -> {
			task.reportProgress(5, 20);
			await(release, task);
		});
		Task part = window.getTaskManager().newTask().parent(copy).title("orders").create();
		part.start();
		waitFor(done::isFinished);

		MenuItem tasksItem = menuItem("Tools", "Tasks");
		assertEquals("Tasks\tCtrl+Shift+T", tasksItem.getText().replace("&", ""));
		tasksItem.notifyListeners(SWT.Selection, new Event());
		TaskListTab tab = (TaskListTab) window.getContentPane().getActiveTab();
		// Two rows are expected because the subtask does not get a top-level row. Copy shop,
		// started after Export orders, comes first with its 5 of 20 progress.
		waitFor(() -> tab.getViewer().getTree().getItemCount() == 2
				&& tab.getViewer().getTree().getItem(0).getText().contains("5 of 20"));
		TreeItem first = tab.getViewer().getTree().getItem(0);
		assertTrue(first.getText().startsWith("Copy shop"), first.getText());
		assertTrue(tab.getViewer().getTree().getItem(1).getText().contains("done in"));

		tab.getViewer().getTree().setSelection(first);
		// setSelection fires no event, so Selection is notified by hand to let the tab see the
		// chosen row before cancelSelected.
		tab.getViewer().getTree().notifyListeners(SWT.Selection, new Event());
		// Copy shop propagates cancellation, so cancelling it immediately leaves the subtask in
		// ERROR. Copy shop itself finishes only once its work loop sees the cancel, hence the
		// wait.
		tab.cancelSelected();
		assertTrue(copy.isCancelled());
		assertEquals(TaskState.ERROR, part.getState());
		waitFor(copy::isFinished);
		assertEquals(TaskState.ERROR, copy.getState());
		waitFor(() -> tab.getViewer().getTree().getItem(0).getText().contains("cancelled"));

		// Both remaining tasks have finished, so removing finished tasks leaves the manager with
		// none.
		tab.removeFinished();
		assertTrue(window.getTaskManager().getTasks().isEmpty());
	}

	/**
	 * Waits in 50 ms slices, so a cancel is noticed within about 50 ms. It returns at once when
	 * the latch is released, and it restores the thread's interrupt flag if interrupted.
	 */
	private static void await(CountDownLatch latch, Task task) {
		try {
			while (!task.isCancelled() && !latch.await(50, TimeUnit.MILLISECONDS)) {
				// the work stops when its task is cancelled
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Types into the Connect dialog (or only reads it), then presses OK or Cancel. */
	private String connectDialog(String uri) {
		// A one-element array lets the queued lambda hand back the text. The runnable is queued
		// before the menu item opens the modal dialog, so it runs inside the dialog's loop and
		// seen[0] is set by the time the menu call returns.
		String[] seen = new String[1];
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			Text text = find(dialog, Text.class, null);
			seen[0] = text.getText();
			if (uri != null) {
				text.setText(uri);
			}
			// OK is pressed when a URI was typed, and Cancel when the dialog was only read, so
			// reading adds no connection.
			Button button = find(dialog, Button.class, uri != null ? "OK" : "Cancel");
			button.notifyListeners(SWT.Selection, new Event());
		});
		menuItem("File", "Connect").notifyListeners(SWT.Selection, new Event());
		return seen[0];
	}

	/**
	 * Depth-first search for the first control of the type; a non-null label is compared with the
	 * Button's text.
	 */
	private static <T> T find(Control control, Class<T> type, String label) {
		if (type.isInstance(control) && (label == null || label.equals(((Button) control).getText()))) {
			return type.cast(control);
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				T found = find(child, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void connectDialogGetsTheUriTypedLastBackAlsoAfterARestart() throws Exception {
		MongoServer server = MongoStandIn.start();
		try {
			// Before anything has been typed, the dialog offers the default local URI.
			assertEquals("mongodb://localhost:27017", connectDialog(null));
			String uri = MongoStandIn.uri(server);
			int connections = ConnectionManagerHolder.get().getConnections().size();
			// Pressing OK with the server's URI adds exactly one connection.
			connectDialog(uri);
			assertEquals(connections + 1, ConnectionManagerHolder.get().getConnections().size());
			assertEquals(uri, connectDialog(null));

			// Stopping the store and initialising it on the same directory acts as a restart; the
			// URI being offered again shows it was saved to disk.
			SessionStateStore.getInstance().stop();
			SessionStateStore.initialize(dataDir);
			assertEquals(uri, connectDialog(null));
			window.getConnectionService().removeConnection(ConnectionManagerHolder.get().getConnections().get(connections));
			// The saved state lives in session.properties in the data directory, which must not be
			// empty.
			assertFalse(Files.readString(dataDir.resolve("session.properties")).isEmpty());
		} finally {
			server.shutdownNow();
		}
	}
}
