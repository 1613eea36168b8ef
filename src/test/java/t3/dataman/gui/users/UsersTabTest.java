/*
 * Drives a UsersTab inside a real SWT main window against a local MongoServer, after creating two
 * users with createUser commands. It checks listing, the first selection, role filtering, a
 * failing grant, a revoke, a drop, and restoring the tab from its saved state. Role changes go
 * through the window's UserRoleManager, with callbacks posted through display::asyncExec, so each
 * step ends in waitFor, which pumps the SWT event loop until the callback has run. The checks read
 * both the tree items and the server's usersInfo answer, so the tab and the server are seen to
 * agree.
 */
package t3.dataman.gui.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.access.Role;
import t3.utils.access.User;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.roles.UserRoleManager;
import t3.utils.state.StateParams;

class UsersTabTest {
    /**
     * Kept as a field because waitFor needs it to pump events.
     */
    private Display display;

    @Test
    void usersTabListsFiltersGrantsRevokesAndDropsUsers() throws Exception {
        // A fresh temporary data directory keeps state from earlier runs out of the window.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("users").toString());
        TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
        MongoServer server = MongoStandIn.start();
        display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            ConnectionManager manager = new ConnectionManager();
            // The manager is published through the holder before the window is built; the restore
            // step below clears it on purpose.
            ConnectionManagerHolder.set(manager);
            MainWindow window = MainWindow.create(shell);
            window.createContents();
            window.open();
            ConnectionInfo connection = manager.addConnection("local", MongoStandIn.uri(server));
            createUser(connection, "alice", "read");
            createUser(connection, "bob", "readWrite");

            // Opens the tab on database "shop" with "alice" named as the user to select.
            UsersTab tab = UsersTab.create(window.getContentPane().getFolder(), window, connection, "shop", "alice");
            window.getContentPane().addTab(tab);
            // Users load asynchronously, so the test waits until both appear before reading the
            // tree.
            waitFor(() -> tab.userTree.getItemCount() == 2);
            assertEquals(List.of("alice", "bob"), texts(tab.userTree.getItems()));
            // the user named at the start is selected with its roles shown
            assertEquals(List.of("alice"), texts(tab.userTree.getSelection()));
            // A user's child items list its roles in the form "role @ database".
            assertEquals(List.of("read @ shop"), texts(tab.userTree.getItem(0).getItems()));
            // Each tree item carries its User as data; these objects are what the grant, revoke
            // and drop calls take.
            User alice = (User) tab.userTree.getItem(0).getData();
            User bob = (User) tab.userTree.getItem(1).getData();

            // the role filter shows the users holding the role
            tab.roleCombo.select(Arrays.asList(tab.roleCombo.getItems()).indexOf("read @ shop"));
            // A programmatic select in SWT fires no Selection event, so the listener that applies
            // the filter is run by hand.
            tab.roleCombo.notifyListeners(SWT.Selection, null);
            assertEquals(List.of("alice"), texts(tab.userTree.getItems()));

            // a grant that names a missing role stops at it, and the user keeps the roles it had
            UserRoleManager roles = window.getServices().getUserRoleManager();
            // Collects either the success marker or the three error-callback values (users done so
            // far, failing user, error), in that order.
            List<Object> failure = new ArrayList<>();
            roles.grantRolesAsync(connection, List.of(bob), List.of(new Role("read", "shop"), new Role("nope", "shop")),
                    done -> failure.add("no error"), (done, user, error) -> failure.addAll(List.of(done, user, error)), display::asyncExec);
            waitFor(() -> !failure.isEmpty());
            // An empty done list means no user finished before the error on bob.
            assertEquals(List.of(), failure.get(0));
            assertEquals(bob, failure.get(1));
            assertTrue(failure.get(2).toString().contains("RoleNotFound"), failure.get(2).toString());
            // The "read" role, listed before the missing one, did not reach bob on the server
            // either.
            assertEquals(List.of("readWrite"), serverRoles(connection, "bob"));

            // revoking takes the role on the server and in the tab
            List<Object> revoked = new ArrayList<>();
            // Revoke takes a map from each user to the roles to remove; the success callback adds
            // its done list.
            roles.revokeRolesAsync(connection, Map.of(bob, List.of(new Role("readWrite", "shop"))), revoked::add,
                    (done, user, error) -> revoked.add(error), display::asyncExec);
            waitFor(() -> !revoked.isEmpty());
            assertEquals(List.of(), serverRoles(connection, "bob"));
            // The User object taken from the tree is updated as well, so the local model follows
            // the server.
            assertEquals(List.of(), bob.getRoles());

            // a user dropped while the filter is set leaves the tree
            List<Object> dropped = new ArrayList<>();
            // The success callback itself tells the window that alice was removed, which is how
            // the open tab learns of the drop here.
            roles.dropUsersAsync(connection, "shop", List.of(alice), done -> {
                window.notifyUsersRemoved(connection, "shop", List.of("alice"));
                dropped.add(done);
            }, (done, user, error) -> dropped.add(error), display::asyncExec);
            waitFor(() -> !dropped.isEmpty());
            // The "read @ shop" filter is still selected, and with alice gone no listed user
            // matches it.
            assertEquals(List.of(), texts(tab.userTree.getItems()));
            // On the server only bob is left in "shop".
            assertEquals(List.of("bob"), connection.getDatabase("shop").runCommand(new Document("usersInfo", 1))
                    .getList("users", Document.class).stream().map(u -> u.getString("user")).toList());

            // the tab saved with the session comes back on its connection and database, though restored
            // before the session's connections are at hand (as AppRunner restores it)
            ConnectionManagerHolder.set(null);
            UsersTab restored = (UsersTab) new UsersTabState(tab.getState().toMap())
                    .restore(new StateParams(Map.of("parent", window.getContentPane().getFolder(), "appWindow", window)));
            ConnectionManagerHolder.set(manager);
            // The restored tab also loads asynchronously; bob is the only user left.
            waitFor(() -> restored.userTree.getItemCount() == 1);
            assertEquals(connection, restored.getConnection());
            assertEquals("shop", restored.getDatabase());
        } finally {
            // Disposing the shell and stopping the server run even when an assertion fails.
            shell.dispose();
            server.shutdownNow();
        }
    }

    /**
     * Creates a user in "shop" with a fixed password and a single role on that database.
     */
    private static void createUser(ConnectionInfo connection, String name, String role) {
        connection.getDatabase("shop").runCommand(new Document("createUser", name).append("pwd", "secret")
                .append("roles", List.of(new Document("role", role).append("db", "shop"))));
    }

    /**
     * Reads one user's role names from usersInfo; get(0) expects the user to exist.
     */
    private static List<String> serverRoles(ConnectionInfo connection, String name) {
        Document user = connection.getDatabase("shop").runCommand(new Document("usersInfo", name)).getList("users", Document.class).get(0);
        return user.getList("roles", Document.class).stream().map(r -> r.getString("role")).toList();
    }

    private static List<String> texts(TreeItem[] items) {
        return Arrays.stream(items).map(TreeItem::getText).toList();
    }

    /**
     * Runs readAndDispatch on the test thread so asyncExec callbacks can run. It sleeps 10 ms only
     * when no event was waiting, and after 10 s the final assertion fails with "timed out".
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}
