/*
 * Drives the query profiler through the main window against an in-process MongoServer, and tests
 * two parts of ProfilerStatusService without any server. The first test opens the profiler from
 * the connection tree's context menu and turns profiling on with a filter. It then runs finds,
 * checks the listed entries and the explain plan, and checks that Off sets the server's level back
 * to 0. The other tests derive PermissionFlags from a user's role grants and map errors from the
 * profile command to ProfilerErrorCode values. For these they use ConnectionInfo subclasses that
 * return a fixed user or a proxy database that always throws. waitFor pumps the SWT event loop so
 * pending UI work can finish.
 */
package t3.dataman.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import java.lang.reflect.Proxy;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.Document;

import com.mongodb.MongoCommandException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.dataman.gui.MainWindow;
import t3.dataman.gui.profiler.model.PermissionFlags;
import t3.dataman.gui.profiler.status.ProfilerErrorCode;
import t3.dataman.gui.profiler.status.ProfilerException;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.access.PrivilegeGrant;
import t3.utils.access.ResourceTarget;
import t3.utils.access.Role;
import t3.utils.access.User;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.connman.ConnectionTarget;
import t3.utils.tree.ConnectionItem;
import t3.utils.explain.ui.ExplainView;
import t3.utils.plan.QueryPlan;

class QueryProfilerTest {
	/**
	 * Set only by the first test, which is also the only one that calls waitFor.
	 */
	private Display display;

	@Test
	void profilerTurnsProfilingOnListsTheEntriesAndExplainsAFind() throws Exception {
		// Files the application writes go to a new, empty temporary directory.
		System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("profiler").toString());
		// A PRO trial licence valid for ten more days is opened on the gate; the finally block
		// opens it with null again.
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
			// Ten documents with n from 0 to 9; one more is inserted later, making 11.
			for (int i = 0; i < 10; i++) {
				connection.getDatabase("shop").getCollection("orders").insertOne(new Document("n", i));
			}
			window.getConnectionTree().reload();
			// connections saved by other tests may be listed too
			ConnectionItem local = new ConnectionItem(connection);
			window.getConnectionTree().getTreeViewer().expandToLevel(local, 1);
			// get() fails the test if shop is not among the listed databases.
			Object shop = local.listDatabases().stream().filter(database -> database.getName().equals("shop")).findFirst().get();
			window.getConnectionTree().getTreeViewer().setSelection(new StructuredSelection(shop));
			Menu menu = window.getConnectionTree().getControl().getMenu();
			// Sending SWT.Show before reading the items lets show listeners fill the menu first.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				if ("Query profiler".equals(item.getText())) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			ProfilerPanel panel = ((ProfilerContainer) window.getContentPane().getActiveTab()).panel;
			// Off is selected once the panel has read the server's current status.
			waitFor(() -> panel.offButton.getSelection());

			// setSelection sends no event in SWT, so Selection is notified by hand to run the
			// button's listener.
			panel.onButton.setSelection(true);
			panel.onButton.notifyListeners(SWT.Selection, new Event());
			panel.filterText.setText("{\"op\": \"query\"}");
			panel.updateProfiling();
			// The wait ends once the panel shows On and has enabled Off again.
			waitFor(() -> panel.onButton.getSelection() && panel.offButton.isEnabled());
			// On and the update each send a profile command: wait until the server holds the filter
			MongoDatabase shopDb = connection.getDatabase("shop");
			// A profile value of -1 reads the current settings without changing them; the filter
			// appears once the update has reached the server.
			waitFor(() -> shopDb.runCommand(new Document("profile", -1)).get("filter") != null);
			for (int i = 0; i < 3; i++) {
				// At this point each find matches the documents with n 7, 8 and 9.
				connection.getDatabase("shop").getCollection("orders").find(new Document("n", new Document("$gte", 7))).first();
			}
			// the filter leaves the insert out
			connection.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 10));
			QueryProfilerView view = panel.view;
			view.refresh();
			// Both conditions are needed: the table must hold the three entries, and busy must be
			// cleared before the rows are read.
			waitFor(() -> view.table.getItemCount() == 3 && !view.busy);
			// Column 1 holds the operation type, and only the three finds passed the filter.
			assertEquals(List.of("query", "query", "query"), column(view, 1));

			view.table.setSelection(0);
			view.table.notifyListeners(SWT.Selection, new Event());
			view.explain();
			// the find is explained now, on the 11 documents, of which 4 match
			waitFor(() -> plan(panel).contains("COLLSCAN (nReturned: 4,"));
			// docsExamined is 11 because the collection scan reads every document, including the
			// one with n 10.
			assertTrue(plan(panel).contains("docsExamined: 11"), plan(panel));

			// Off sets level 0 on the server
			panel.offButton.setSelection(true);
			panel.offButton.notifyListeners(SWT.Selection, new Event());
			waitFor(() -> panel.offButton.isEnabled());
			// In the reply to profile -1, 'was' is the current profiling level.
			assertEquals(0, connection.getDatabase("shop").runCommand(new Document("profile", -1)).getInteger("was"));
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

	@Test
	void privilegesComeFromTheGrantsOfTheUsersRolesOnTheDatabase() {
		// With no user at all, the result is ANY_ACTION.
		assertEquals(PermissionFlags.ANY_ACTION, new ProfilerStatusService().getRequiredPrivileges(userWith(null), "shop"));
		// find on shop.system.profile gives READ_PROFILE, and enableProfiler on the resource with
		// empty database and collection gives ENABLE_PROFILER; the flags combine with bitwise or.
		assertEquals(PermissionFlags.READ_PROFILE | PermissionFlags.ENABLE_PROFILER, new ProfilerStatusService().getRequiredPrivileges(userWith(List.of(
				grant("shop", "system.profile", "find"), grant("", "", "enableProfiler"))), "shop"));
		// find on another collection, or anyAction on another database, gives nothing
		assertEquals(PermissionFlags.NO_PRIVILEGES, new ProfilerStatusService().getRequiredPrivileges(userWith(List.of(
				grant("shop", "orders", "find"), grant("other", "", "anyAction"))), "shop"));
		// anyAction on the whole shop database gives ANY_ACTION alone.
		assertEquals(PermissionFlags.ANY_ACTION, new ProfilerStatusService().getRequiredPrivileges(userWith(List.of(
				grant("shop", "", "anyAction"))), "shop"));
	}

	@Test
	void serverErrorsOfTheProfileCommandBecomeNotSupportedOrNoPermission() {
		// Code 13 means NO_PERMISSION, and codes 115 and 303 mean UNSUPPORTED. Code 8000 is split
		// by its message: CMD_NOT_ALLOWED means UNSUPPORTED and other text means NO_PERMISSION. An
		// unrelated error such as 2 BadValue becomes UNABLE_TO_GET_PROFILING_STATUS.
		assertEquals(ProfilerErrorCode.NO_PERMISSION, statusError(13, "Unauthorized", "not authorized on shop to execute command"));
		assertEquals(ProfilerErrorCode.UNSUPPORTED, statusError(115, "CommandNotSupported", "profile is not supported"));
		assertEquals(ProfilerErrorCode.UNSUPPORTED, statusError(8000, "AtlasError", "CMD_NOT_ALLOWED: profile"));
		assertEquals(ProfilerErrorCode.NO_PERMISSION, statusError(8000, "AtlasError", "user is not allowed to do action"));
		assertEquals(ProfilerErrorCode.UNSUPPORTED, statusError(303, "CommandFailed", "the slow query logger is not available"));
		assertEquals(ProfilerErrorCode.UNABLE_TO_GET_PROFILING_STATUS, statusError(2, "BadValue", "bad value"));
	}

	/** The error code of reading the status from a server that answers profile with the error. */
	private static ProfilerErrorCode statusError(int code, String codeName, String message) {
		// Every method of the proxy throws the same MongoCommandException, built from an error
		// reply, so whatever call getProfilingStatus makes fails with that code, name and message.
		MongoDatabase database = (MongoDatabase) Proxy.newProxyInstance(MongoDatabase.class.getClassLoader(), new Class<?>[] { MongoDatabase.class },
				(proxy, method, args) -> {
					throw new MongoCommandException(new BsonDocument("ok", new BsonInt32(0)).append("code", new BsonInt32(code))
							.append("codeName", new BsonString(codeName)).append("errmsg", new BsonString(message)), new ServerAddress());
				});
		// getMongoDatabase is overridden to hand out the proxy instead of a database from the URI.
		ConnectionInfo connection = new ConnectionInfo(new ConnectionTarget("test", "mongodb://127.0.0.1:1")) {
			@Override
			public MongoDatabase getMongoDatabase(String name) {
				return database;
			}
		};
		try {
			new ProfilerStatusService().getProfilingStatus(connection, "shop");
			// Reached only when no ProfilerException was thrown, which fails the test.
			throw new AssertionError("no error");
		} catch (ProfilerException e) {
			return e.getErrorCode();
		}
	}

	private static PrivilegeGrant grant(String db, String collection, String action) {
		PrivilegeGrant grant = new PrivilegeGrant(ResourceTarget.of(db, collection));
		grant.setItems(new ArrayList<>(List.of(action)));
		return grant;
	}

	private static ConnectionInfo userWith(List<PrivilegeGrant> grants) {
		return new ConnectionInfo(new ConnectionTarget("test", "mongodb://127.0.0.1:1")) {
			@Override
			public User getUser() {
				// Null grants model a connection that reports no user.
				if (grants == null) {
					return null;
				}
				User user = new User("ann", "admin");
				Role role = new Role("privileges", "admin");
				role.setGrants(grants);
				// The grants are attached to the user through an extra role named privileges.
				user.addExtraRole(role);
				return user;
			}
		};
	}

	/**
	 * Collects the text of one column from every row, in table order.
	 */
	private static List<String> column(QueryProfilerView view, int index) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < view.table.getItemCount(); i++) {
			texts.add(view.table.getItem(i).getText(index));
		}
		return texts;
	}

	/** The text of the plan that the explain view shows as a diagram. */
	private static String plan(ProfilerPanel panel) {
		try {
			// currentDocument is a private field of ExplainView, read by reflection to get the
			// QueryPlan it shows. It is null before any explain, which gives an empty string.
			java.lang.reflect.Field field = ExplainView.class.getDeclaredField("currentDocument");
			field.setAccessible(true);
			QueryPlan plan = (QueryPlan) field.get(panel.view.explainView);
			return plan == null ? "" : plan.toText();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void waitFor(BooleanSupplier condition) {
		// Ten-second limit. Each pass runs one pending UI event, or sleeps until one arrives, so
		// work posted to the display can complete.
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
