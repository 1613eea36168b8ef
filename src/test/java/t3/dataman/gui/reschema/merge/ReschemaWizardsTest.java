/*
 * Opens the merge wizard and the reschema wizard in WizardDialogs that don't block, and drives
 * them by sending events to the buttons, tables and trees found in their shells. All tests share
 * one in-process MongoServer and one connection, set up once. There, shop.customers holds Ann and
 * Ben, and shop.orders holds one order for customer 2, which is also read back as the source
 * document for the merge wizards. The merge tests check the previewed $lookup, the stage and mode
 * produced on Finish, and the reason shown when merging is refused. The last test picks a
 * collection in the reschema wizard's tree.
 */
package t3.dataman.gui.reschema.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;

import app.utils.document.Document2;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.connections.impl.DefaultConnectionService;
import t3.utils.AppPaths;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.conversion.DocumentConverter;

class ReschemaWizardsTest {

	static MongoServer server;
	static DefaultConnectionService service;
	static ConnectionInfo connection;
	static Document2 order;
	static Display display;

	@BeforeAll
	static void startServer() throws Exception {
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("reschema").toString());
		server = MongoStandIn.start();
		ConnectionManager manager = new ConnectionManager();
		ConnectionManagerHolder.set(manager);
		service = new DefaultConnectionService(manager);
		// The connection is added through the service and removed through it again in stopServer.
		connection = service.addConnection(MongoStandIn.uri(server));
		MongoDatabase shop = connection.getDatabase("shop");
		shop.getCollection("customers").insertMany(List.of(new Document("_id", 1).append("name", "Ann"), new Document("_id", 2).append("name", "Ben")));
		shop.getCollection("orders").insertMany(List.of(new Document("_id", 10).append("customerId", 2).append("total", 5)));
		// The single order, read back from the server, is the source document for the merge
		// wizards.
		order = DocumentConverter.fromDocument(shop.getCollection("orders").find().first());
		display = Display.getDefault();
	}

	@AfterAll
	static void stopServer() throws Exception {
		service.removeConnection(connection);
		server.shutdownNow();
	}

	@Test
	void mergeWizardPreviewsTheLookupThatTheServerRunsAndFinishesWithItsStage() {
		MergeWizard wizard = new MergeWizard(order, null, connection, "shop", "orders", connection, "shop", "customers");
		WizardDialog dialog = open(wizard);
		press(dialog, "Merge another collection");
		press(dialog, "&Next >");
		Table fields = (Table) find(dialog.getShell(), Table.class, null);
		// Row 1 is the order's second field, customerId, which the finished stage shows as the
		// local field of the lookup.
		fields.setSelection(1);
		fields.notifyListeners(SWT.Selection, new Event());
		press(dialog, "&Next >");
		press(dialog, "&Next >");
		// The preview fills in while events are pumped, so the test waits until Finish is possible
		// and the joined customer Ben appears.
		waitFor(() -> wizard.canFinish() && text(dialog.getShell()).contains("Ben"));
		// the first order's customer 2 joined from customers by the stand-in's $lookup
		assertTrue(text(dialog.getShell()).contains("\"customers\": [") && !text(dialog.getShell()).contains("Ann"), text(dialog.getShell()));
		press(dialog, "&Finish");
		assertEquals(Window.OK, dialog.getReturnCode());
		// The stage joins customers on _id equal to the order's customerId, and names the output
		// array after the collection it comes from.
		assertEquals(new Document("localField", "customerId").append("from", "customers").append("foreignField", "_id").append("as", "customers"),
				wizard.getLookupStage().toDocument());
		assertEquals(MergeMode.MERGE, wizard.getMode());
	}

	@Test
	void mergeIsRefusedWithItsReason() {
		// Each case pairs a wizard with text its refusal label must contain: a missing connection,
		// a different database, the same collection twice, and a missing source document.
		List<Object[]> cases = List.of(
				new Object[] {new MergeWizard(order, null, null, "shop", "orders", null, null, "customers"), "There is no source connection"},
				new Object[] {new MergeWizard(order, null, connection, "shop", "orders", connection, "other", "customers"), "must be in the same database"},
				new Object[] {new MergeWizard(order, null, connection, "shop", "orders", connection, "shop", "orders"), "cannot be merged with itself"},
				new Object[] {new MergeWizard(null, null, connection, "shop", "orders", connection, "shop", "customers"), "select a source before"});
		for (Object[] c : cases) {
			WizardDialog dialog = open((IWizard) c[0]);
			Button merge = (Button) find(dialog.getShell(), Button.class, "Merge another collection");
			// In every refused case the merge option stays disabled and a label gives the reason.
			assertFalse(merge.isEnabled());
			List<Control> labels = new ArrayList<>();
			collect(dialog.getShell(), labels);
			assertTrue(labels.stream().anyMatch(l -> l instanceof Label && ((Label) l).getText().contains((String) c[1])), (String) c[1]);
			dialog.close();
		}
	}

	@Test
	void addReschemaUnitPicksACollectionOfTheTree() {
		ReschemaWizard wizard = new ReschemaWizard();
		WizardDialog dialog = open(wizard);
		Tree tree = (Tree) find(dialog.getShell(), Tree.class, null);
		// The three levels opened here are the connection, the database shop and the collection
		// customers, as the assertions below confirm.
		expand(tree, tree.getItem(0));
		expand(tree, tree.getItem(0).getItem(0));
		TreeItem customers = tree.getItem(0).getItem(0).getItem(0);
		tree.setSelection(customers);
		tree.notifyListeners(SWT.Selection, new Event());
		press(dialog, "&Next >");
		press(dialog, "&Finish");
		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals("shop", wizard.getSelectedSource().getDatabaseName());
		assertEquals("customers", wizard.getSelectedSource().getName());
		assertEquals(connection, wizard.getSelectedSource().getConnection());
	}

	private static WizardDialog open(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(new Shell(display), wizard);
		// Without blocking, open returns at once, so the test can go on driving the dialog from
		// this thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static void expand(Tree tree, TreeItem item) {
		Event event = new Event();
		event.item = item;
		// Expand listeners get the node in event.item; setExpanded itself fires no event, so both
		// calls are needed.
		tree.notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
	}

	private static void press(WizardDialog dialog, String text) {
		Button button = (Button) find(dialog.getShell(), Button.class, text);
		// Radio buttons are selected before the event, because notifying listeners does not change
		// the selection.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Control find(Control root, Class<?> type, String text) {
		List<Control> all = new ArrayList<>();
		collect(root, all);
		// Only visible controls count, so a same-named button on a hidden wizard page is skipped.
		// A text match casts to Button, so text is passed only when the type is Button.
		return all.stream().filter(c -> type.isInstance(c) && c.isVisible() && (text == null || text.equals(((Button) c).getText()))).findFirst().get();
	}

	private static String text(Control root) {
		List<Control> all = new ArrayList<>();
		collect(root, all);
		// Returns the content of the first StyledText, where the preview appears, or an empty
		// string if there is none.
		return all.stream().filter(c -> c instanceof org.eclipse.swt.custom.StyledText).map(c -> ((org.eclipse.swt.custom.StyledText) c).getText()).findFirst().orElse("");
	}

	private static void collect(Control control, List<Control> all) {
		// The root itself is included, then every descendant in depth-first order.
		all.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, all);
			}
		}
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// The empty 20 ms timer wakes sleep, so the condition is checked again even when
				// no other event arrives.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}
}
