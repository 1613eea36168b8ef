/*
 * Checks the Help menu's browser pages, Quickstart and Onboarding, and the two guided tours, each
 * in a main window opened fresh for the test. Browser content loads asynchronously, so every check
 * polls through waitFor, which pumps the SWT event loop until a condition holds or 20 seconds
 * pass. text turns script results into strings and yields an empty string while the page cannot
 * run them. choose fires a menu entry and returns the active tab, browserOf finds that tab's
 * Browser, and pressOnCard clicks a visible button on any child shell, which is where the tour
 * cards are.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.connections.impl.DefaultConnectionService;
import t3.dataman.gui.onboarding.OnboardingView;
import t3.dataman.gui.quickstart.QuickstartTab;
import t3.dataman.gui.tour.CollectionTour;
import t3.dataman.gui.tour.MaskingTechniqueLabelProvider;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;
import t3.utils.tree.ConnectionItem;

/**
 * The browser pages of the Help menu, in the main window behind the licence gate.
 */
class StartPagesTest {
	/**
	 * JUnit makes a new directory for each test and deletes it afterwards; openMainWindow points
	 * the data directory property at it.
	 */
	@TempDir
	Path dataDir;

	private Display display;
	private Shell shell;
	private MainWindow window;
	private DefaultConnectionService service;

	/**
	 * The property and the licence are set before TestWindow.open, so the window starts with both
	 * in place.
	 */
	@BeforeEach
	void openMainWindow() {
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
		TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setSize(1200, 800);
		TestWindow opened = TestWindow.open(shell);
		window = opened.window();
		service = opened.service();
	}

	/**
	 * The gate is reset with null after each test, so no licence carries over into the next test.
	 */
	@AfterEach
	void close() {
		shell.dispose();
		TestLicenceGate.open(null);
	}

	@Test
	void quickstartShowsTheLicenceAndOpensARecentConnection() throws Exception {
		MongoServer server = MongoStandIn.start();
		try {
			ConnectionInfo connection = service.addConnection(MongoStandIn.uri(server));
			// Opening the connection is what puts it in the Quickstart page's recent list checked
			// below.
			service.openConnection(connection.getId(), false);

			Browser browser = browserOf(choose("&Help", "&Quickstart"), QuickstartTab.class);
			// The title text comes from the PRO trial licence installed in setup.
			waitFor(() -> text(browser, "$('#page-title').text()").contains("Full Product Trial"));
			waitFor(() -> text(browser, "$('#recent a').text()").contains(connection.getDescription()));

			// Clicking the first recent link selects that connection in the navigator. The click
			// is handled asynchronously, so the test polls until the tree selection is no longer
			// empty.
			browser.execute("$('#recent a')[0].click()");
			waitFor(() -> !window.getConnectionTree().getSelection().isEmpty());
			IStructuredSelection selection = window.getConnectionTree().getSelection();
			assertEquals(new ConnectionItem(connection), selection.getFirstElement());

			// connections opened since show when the tab is chosen again, from Help or from its tab
			service.openConnection(service.addConnection(MongoStandIn.uri(server)).getId(), false);
			choose("&Help", "&Quickstart");
			waitFor(() -> text(browser, "String($('#recent a').length)").equals("2"));
			// Switching to Onboarding first means Quickstart is not on show when the third
			// connection opens. Selecting folder index 0, the Quickstart tab, must then refresh
			// the list from 2 to 3 links.
			choose("&Help", "&Onboarding");
			service.openConnection(service.addConnection(MongoStandIn.uri(server)).getId(), false);
			window.getContentPane().getFolder().setSelection(0);
			waitFor(() -> text(browser, "String($('#recent a').length)").equals("3"));
		} finally {
			server.shutdownNow();
		}
	}

	@Test
	void onboardingStaysOnItsPageImportsIntoTheSelectedCollectionAndFinishCloses() throws Exception {
		// This test has no connections until the MongoDB server is started below, so the first
		// import click finds nothing selected.
		Control tab = choose("&Help", "&Onboarding");
		Browser browser = browserOf(tab, OnboardingView.class);
		waitFor(() -> "Get started".equals(browser.evaluate("return document.title")));

		// The page refuses to navigate away; after half a second of pumping, the title is still
		// the onboarding one.
		browser.execute("location.href = 'http://127.0.0.1:9/elsewhere'");
		pump(500);
		assertEquals("Get started", browser.evaluate("return document.title"));

		// Import your data: with no collection selected a message says to select one; with one, the
		// collection menu's Import JSON... runs (its file dialog is cancelled)
		MongoServer server = MongoStandIn.start();
		try {
			// Creates the shop.orders collection, which is the first connection > first database >
			// first collection path selected further down.
			service.addConnection(MongoStandIn.uri(server)).getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
			List<String> seen = new ArrayList<>();
			// Starts the 200 ms dialog watcher before the import link is clicked, because both the
			// message box and the file dialog block.
			closeDialogs(seen);
			browser.execute("document.querySelector('a[href=\"three://import/json\"]').click()");
			// With nothing selected, the import link raises a message box whose title, Import, is
			// the first entry in seen.
			waitFor(() -> !seen.isEmpty());
			window.getConnectionTree().getTreeViewer().expandAll();
			window.getConnectionTree().getTreeViewer().setSelection(new StructuredSelection(
					window.getConnectionTree().getTreeViewer().getTree().getItem(0).getItem(0).getItem(0).getData()));
			browser.execute("document.querySelector('a[href=\"three://import/json\"]').click()");
			waitFor(() -> seen.size() > 1);
			// Expects the message title first, then the method that opened the native file dialog,
			// each recorded once.
			assertEquals(List.of("Import", "t3.utils.doctransfer.TransferJobs.importJson"), seen);
		} finally {
			server.shutdownNow();
		}

		// The finish link disposes the onboarding tab, and waitFor polls until it has.
		browser.execute("document.querySelector('a[href=\"three://onboarding/finish\"]').click()");
		waitFor(tab::isDisposed);
	}

	/**
	 * Till the shell goes, notes each dialog that opens and closes it: a window's title, or the
	 * caller of a native file dialog, which Escape cancels.
	 */
	private void closeDialogs(List<String> seen) {
		// The callback re-arms itself at its end, so it runs about every 200 ms until the shell is
		// disposed.
		display.timerExec(200, () -> {
			if (shell.isDisposed()) {
				return;
			}
			// While a native file dialog is open, its call blocks on this thread and the display
			// runs timers from inside it. So the current stack holds the FileDialog frames, and
			// the first frame below them names the opener. For example, FileDialog.open called
			// from TransferJobs.importJson gives that class and method name.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			for (int i = 1; i < stack.length; i++) {
				if (stack[i - 1].getClassName().equals(FileDialog.class.getName()) && !stack[i].getClassName().equals(FileDialog.class.getName())) {
					String caller = stack[i].getClassName() + "." + stack[i].getMethodName();
					// The timer may fire more than once before Escape takes effect, so each caller
					// is recorded only once.
					if (!seen.contains(caller)) {
						seen.add(caller);
					}
					Event escape = new Event();
					escape.type = SWT.KeyDown;
					escape.keyCode = SWT.ESC;
					// Escape is posted as OS-level key down and key up events, which reach the
					// native dialog and cancel it.
					display.post(escape);
					escape.type = SWT.KeyUp;
					display.post(escape);
				}
			}
			// SWT dialogs are child shells of the main shell; each visible one has its title
			// recorded and is closed.
			for (Shell dialog : shell.getShells()) {
				if (dialog.isVisible()) {
					seen.add(dialog.getText());
					dialog.close();
				}
			}
			closeDialogs(seen);
		});
	}

	@Test
	void intelliShellTourWalksOverTheScriptJobAndCloses() {
		choose("&Help", "&IntelliShell tour");
		MaskingTechniqueLabelProvider tour = MaskingTechniqueLabelProvider.instance();
		// The tour moves through steps 0, 1, 5 and 6. Next from step 1 skips straight to 5 in a
		// script job.
		assertEquals(0, tour.step());
		pressOnCard("Start scripting");
		assertEquals(1, tour.step());
		pressOnCard("Next");
		assertEquals(5, tour.step(), "the script job has no builder, generator or run toolbar: their steps are passed over");
		pressOnCard("Next");
		assertEquals(6, tour.step());
		pressOnCard("Close");
		// After Close, every child shell, the tour card included, is either disposed or hidden.
		for (Shell child : shell.getShells()) {
			assertTrue(child.isDisposed() || !child.isVisible());
		}
	}

	@Test
	void collectionTourWalksOverTheDocumentsTab() throws Exception {
		MongoServer server = MongoStandIn.start();
		try {
			ConnectionInfo connection = service.addConnection(MongoStandIn.uri(server));
			connection.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("n", 1));
			// A documents tab for shop.orders is opened first, so the tour has a tab to walk over.
			app.utils.docsview.DocumentsTab.open(connection, "shop", "orders", null);
			choose("&Help", "&Collection tour");
			CollectionTour tour = CollectionTour.instance();
			pressOnCard("Start querying");
			assertEquals(1, tour.step());
			pressOnCard("Next");
			assertEquals(4, tour.step(), "the documents tab has no query builder or run toolbar: their steps are passed over");
			pressOnCard("Next");
			pressOnCard("Close");
			// The step is read after the second Next and Close, and reads 5.
			assertEquals(5, tour.step());
		} finally {
			server.shutdownNow();
		}
	}

	/**
	 * Presses the first visible button with this text on any child shell, using a null event, then
	 * pumps events for 100 ms so the tour can move on. Fails if no such button exists.
	 */
	private void pressOnCard(String text) {
		for (Shell child : shell.getShells()) {
			Button button = find(child, text);
			if (button != null) {
				button.notifyListeners(SWT.Selection, null);
				pump(100);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Only visible buttons count, so a hidden button with the same text on a card is passed over.
	 */
	private static Button find(Control control, String text) {
		if (control instanceof Button button && button.getText().equals(text) && button.getVisible()) {
			return button;
		}
		if (control instanceof org.eclipse.swt.widgets.Composite composite) {
			for (Control child : composite.getChildren()) {
				Button found = find(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Chooses the menu bar's item and gives the tab it opened. */
	private Control choose(String menu, String item) {
		// Menu and item texts are compared exactly, with their & mnemonics as written.
		for (MenuItem top : shell.getMenuBar().getItems()) {
			if (top.getText().equals(menu)) {
				for (MenuItem entry : top.getMenu().getItems()) {
					if (entry.getText().equals(item)) {
						entry.notifyListeners(SWT.Selection, null);
						return window.getContentPane().getActiveTab();
					}
				}
			}
		}
		throw new AssertionError(menu + " > " + item + " not found");
	}

	/**
	 * The tab must be of the given type. Only its direct children are searched, and the first
	 * Browser found is returned.
	 */
	private static Browser browserOf(Control tab, Class<?> type) {
		assertInstanceOf(type, tab);
		for (Control child : ((org.eclipse.swt.widgets.Composite) tab).getChildren()) {
			if (child instanceof Browser browser) {
				return browser;
			}
		}
		throw new AssertionError("no browser in " + tab);
	}

	/** The script's value as text; empty while the page cannot run it yet. */
	private static String text(Browser browser, String script) {
		try {
			// evaluate yields a value only for a script that returns one, hence the prefix;
			// String.valueOf turns a null result into "null".
			return String.valueOf(browser.evaluate("return " + script));
		} catch (org.eclipse.swt.SWTException e) {
			return "";
		}
	}

	/**
	 * The condition is checked before each 50 ms pump, and the assertion fails the test once 20
	 * seconds have passed without it holding.
	 */
	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			pump(50);
		}
	}

	/**
	 * When no event is waiting, a 10 ms no-op timer is queued so that sleep wakes up and the
	 * deadline is checked again.
	 */
	private void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(10, () -> { });
				display.sleep();
			}
		}
	}
}
