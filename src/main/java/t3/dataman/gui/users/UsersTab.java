/*
 * Shows the users of one database as a tree, with each user expandable to its roles, a role filter
 * combo above it and a column of action buttons beside it. Data arrives through refresh, which
 * fetches a UserRegistry asynchronously and then runs loadUsers and rebuildRoleFilter. Changes
 * made here are reported through MainWindow notifications, while the public methods onUserAdded,
 * replaceUser and removeUsers update the registry shown. Buttons, the context menu and shortcuts
 * all read the tree selection through computeActions. Copied users sit in the static selectedUsers
 * list, so another tab can paste them after conflict and preview dialogs.
 */
package t3.dataman.gui.users;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.ConnectionKind;
import t3.dataman.gui.ConnectionPanel;
import t3.dataman.gui.MainWindow;
import t3.utils.AccessChecker;
import t3.utils.Applicable;
import t3.utils.ExceptionFormatter;
import t3.utils.Feature;
import t3.utils.Stateful;
import t3.utils.OsUtils;
import t3.utils.PluralUtils;
import t3.utils.connman.ConnectionInfo;
import t3.utils.gui.Layouts;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.shortcuts.MenuBuilder;
import t3.utils.shortcuts.MenuItems;
import t3.utils.shortcuts.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.roles.UserRoleManager;
import t3.utils.access.Role;
import t3.utils.access.User;
import t3.utils.access.UserRegistry;
import t3.utils.swt.ControlFactories;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.BaseTab;

public final class UsersTab extends BaseTab implements Stateful, Applicable {

    /**
     * Keys of the map that computeActions builds; each maps to a Boolean, and both updateButtons
     * and the keyboard shortcuts read them.
     */
    private static final String ALLOW_EDIT = "allow_edit";
    private static final String ALLOW_DROP = "allow_drop";
    private static final String ALLOW_GRANT = "allow_grant";
    private static final String ALLOW_REVOKE = "allow_revoke";
    private static final String COPY_USER = "copy_user";

    // Users copied with MOD1+C, shared by all tabs for pasting with MOD1+V.
    static List<User> selectedUsers = new ArrayList<>();

    private MainWindow appWindow;
    private UserRoleManager userService;
    private String database;
    /**
     * Only the first loadUsers call that sees a non-blank value uses it; it is cleared there
     * whether or not a matching user was found.
     */
    private String initialUserName;
    /**
     * Starts empty, so anything loaded before the first fetch shows no users. refresh replaces it
     * whole, and onUserAdded, replaceUser and removeUsers change it in place.
     */
    private UserRegistry users = new UserRegistry();
    /**
     * The empty Role stands for no filter and goes with the combo's "<any>" entry.
     * rebuildRoleFilter resets it to empty when the chosen role is no longer offered.
     */
    Role roleFilter = new Role();
    /**
     * Kept index-aligned with roleCombo's items by rebuildRoleFilter: index 0 holds the empty Role
     * for "<any>", and index i holds the Role shown as combo item i.
     */
    List filterOptions = new ArrayList();
    private ConnectionPanel connectionPanel;
    private TreeViewer treeViewer;
    Tree userTree;
    private Button editButton;
    private Button addButton;
    private Button dropButton;
    private Button refreshButton;
    private Button revokeButton;
    private Button grantButton;
    Combo roleCombo;

    private static final String TAB_ID = "UserTab";

    /**
     * Runs initialize after construction; the memento constructor does not go through this path.
     */
    public static UsersTab create(Composite parent, MainWindow appWindow, ConnectionInfo connection, String database, String userName) {
        var tab = new UsersTab(parent, appWindow, connection, database, userName);
        tab.initialize();
        return tab;
    }

    /**
     * setConnection and the database field are set before buildLayout because buildConnectionPanel
     * reads getConnection and getDatabase. Shortcuts are bound afterwards because userTree only
     * exists once buildLayout has run.
     */
    private UsersTab(Composite parent, MainWindow appWindow, ConnectionInfo connection, String database, String userName) {
        super(parent, SWT.NONE, null);
        this.appWindow = appWindow;
        this.userService = this.appWindow.getServices().getUserRoleManager();
        setConnection(connection);
        this.database = database;
        this.initialUserName = userName;
        buildLayout();

        var userTabToken = new MenuBuilder();
        // Bound regardless of selection; pasteUsers itself does nothing while the shared copy list
        // is empty.
        userTabToken.key(SWT.MOD1, 'V').action(() -> pasteUsers());
        // Copies only when COPY_USER is true, meaning the selection holds users and no roles.
        userTabToken.key(SWT.MOD1, 'C').action(() -> {
            Map actions = computeActions();
            if ((Boolean)actions.get(COPY_USER)) {
                copyUser();
            }
        });
        ShortcutBinder.bind(userTree, userTabToken);
    }

    /**
     * Delegates with a null connection and null initial user, so the panel starts without a
     * connection. The connection arrives in the restoreState callback, which sets it on the panel
     * and defers refresh through runLater so the fetch starts after restoration.
     */
    UsersTab(UsersTabState memento, StateParams params) {
        this((Composite)params.get("parent"), (MainWindow)params.get("appWindow"), null, (String)memento.get("database"), null);
        readState(memento);
        this.userService = this.appWindow.getServices().getUserRoleManager();
        restoreState(memento, (Consumer<ConnectionInfo>) (p) -> {
            connectionPanel.setConnection(p);
            getParent().redraw();
            runLater(this::refresh);
        });
    }

    @Override
    public String getTitle() {
        return "Users: " + database;
    }

    @Override
    public String getDatabase() {
        return this.database;
    }

    /**
     * Raises the window before refreshing the content.
     */
    final void refreshDisplay() {
        appWindow.bringToFront(getShell());
        refreshContent();
    }

    @Override
    public void apply() {
        // Saves the connection and database through the main window, and only when validate
        // succeeds.
        if (validate()) {
            appWindow.saveDatabase(getConnection(), getDatabase());
        }
    }

    /**
     * Stacks the connection panel above a body holding the filter row and a two-column container.
     * The bold title spans both columns, with the tree on the left and the buttons on the right.
     * updateButtons runs at the end so that, with nothing selected, edit, drop, grant and revoke
     * start disabled.
     */
    private void buildLayout() {
        setLayout(GridLayoutBuilder.grid().build());
        buildConnectionPanel(this);
        WidgetUtils.track(this);
        Composite body = new Composite(this, SWT.NONE);
        body.setLayoutData(GridDataBuilder.data().grab(true, true).build());
        body.setLayout(GridLayoutBuilder.grid().margins(8, 8).build());
        buildFilterRow(body);
        Composite container = new Composite(body, SWT.NONE);
        container.setLayoutData(GridDataBuilder.data().grab(true, true).build());
        container.setLayout(GridLayoutBuilder.compactGrid().padding(0, 0, 8, 0).columns(2).spacing(-1, 5).build());
        Label title = new Label(container, SWT.NONE);
        title.setText("Users");
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title.setLayoutData(GridDataBuilder.hintedData().span(2, 1).build());
        this.buildUserTree(container);
        this.buildButtons(container);
        this.updateButtons();
        this.pack(true);
    }

    private void buildConnectionPanel(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.data().grab(true, false).build());
        composite.setLayout(GridLayoutBuilder.grid().margins(8, 5).build());
        // Uses the COLLECTION kind with no extra option; restoreState later sets the connection on
        // this panel.
        this.connectionPanel = ConnectionPanel.create(composite, getConnection(), getDatabase(), getFilter(), ConnectionKind.COLLECTION, Optional.empty());
    }

    private void buildFilterRow(Composite parent) {
        Composite comboContainer = new Composite(parent, SWT.NONE);
        comboContainer.setLayoutData(GridDataBuilder.data().grab(true, false).build());
        comboContainer.setLayout(Layouts.grid(2));
        (new Label(comboContainer, SWT.NONE)).setText("Filter by role:");
        this.roleCombo = (Combo)ControlFactories.COMBO.create(comboContainer);
        this.roleCombo.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, false).build());
        this.roleCombo.addSelectionListener(new MaskingTab(this));
    }

    private void buildUserTree(Composite parent) {
        Composite treeContainer = new Composite(parent, SWT.NONE);
        treeContainer.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, true).build());
        treeContainer.setLayout(Layouts.grid(1));
        Composite treeInner = new Composite(treeContainer, SWT.NONE);
        treeInner.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, true).build());
        // The tree gets one column whose weight of 1 lets TreeColumnLayout stretch it to the full
        // width. JFace requires that layout on the tree's own parent, which is why treeInner
        // exists.
        this.userTree = (Tree)ControlFactories.TREE.create(treeInner);
        this.userTree.setHeaderVisible(false);
        TreeColumn treeCol = new TreeColumn(this.userTree, SWT.NONE);
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(treeCol, new ColumnWeightData(1));
        treeInner.setLayout(layout);
        this.treeViewer = new TreeViewer(this.userTree);
        new TreeViewerColumn(this.treeViewer, treeCol);
        this.treeViewer.setLabelProvider(new TreeLabelProvider());
        this.treeViewer.setContentProvider(new TreeContentProvider());
        // The default ViewerComparator sorts elements by their label text.
        this.treeViewer.setComparator(new ViewerComparator());
        // Every selection change recomputes which buttons are enabled.
        this.treeViewer.addSelectionChangedListener((event) -> {
            this.updateButtons();
        });
        Menu contextMenu = new Menu(this.userTree);
        this.userTree.setMenu(contextMenu);
        contextMenu.addMenuListener(new UserMenuListener(this, contextMenu));
        this.userTree.addFocusListener(new TreeFocusListener(this));
        MenuBuilder shortcuts = new MenuBuilder();
        shortcuts.item(MenuItems.edit()).action(this::editUser);
        // With only users selected the delete shortcut drops them, and with only roles selected it
        // revokes them. A mixed selection does nothing because computeActions clears both flags.
        shortcuts.shortcut(ShortcutAction.GENERAL_REMOVE_ITEM).action(() -> {
            Map actions = this.computeActions();
            // These literal keys are the same strings as ALLOW_DROP and ALLOW_REVOKE.
            if ((Boolean)actions.get("allow_drop")) {
                this.dropUsers();
            } else if ((Boolean)actions.get("allow_revoke")) {
                this.revokeRoles();
            }

        });
        ShortcutBinder.bind(this.userTree, shortcuts);
        this.userTree.addMouseListener(new TreeMouseListener(this));
    }

    private Composite buildButtons(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(false, true).build());
        // Top and left padding differ by platform: 0 and 4 on macOS, 5 and 9 elsewhere.
        container.setLayout(GridLayoutBuilder.rowGrid().columns(1).equalWidth(false).margins(0, 0).padding(OsUtils.isMac() ? 0 : 5, OsUtils.isMac() ? 4 : 9, 0, 0).build());
        this.addButton = new Button(container, SWT.PUSH);
        this.addButton.setAlignment(SWT.CENTER);
        this.addButton.setText("Add...");
        this.addButton.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, false).build());
        this.addButton.addSelectionListener(new AddButtonListener(this));
        this.editButton = new Button(container, SWT.PUSH);
        this.editButton.setAlignment(SWT.CENTER);
        this.editButton.setText("Edit...");
        this.editButton.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, false).build());
        this.editButton.addSelectionListener(new EditButtonListener(this));
        this.dropButton = new Button(container, SWT.PUSH);
        this.dropButton.setAlignment(SWT.CENTER);
        this.dropButton.setText("Drop");
        this.dropButton.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, false).build());
        this.dropButton.addSelectionListener(new DropButtonListener(this));
        this.grantButton = new Button(container, SWT.PUSH);
        this.grantButton.setAlignment(SWT.CENTER);
        this.grantButton.setText("Grant Roles...");
        this.grantButton.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, false).build());
        this.grantButton.addSelectionListener(new MaskingTabView(this));
        this.revokeButton = new Button(container, SWT.PUSH);
        this.revokeButton.setAlignment(SWT.CENTER);
        this.revokeButton.setText("Revoke Role");
        this.revokeButton.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, false).build());
        this.revokeButton.addSelectionListener(new RevokeButtonListener(this));
        this.refreshButton = new Button(container, SWT.PUSH);
        this.refreshButton.setAlignment(SWT.CENTER);
        this.refreshButton.setText("Refresh");
        this.refreshButton.setLayoutData(GridDataBuilder.hintedData().hint(4, 4).grab(true, false).build());
        this.refreshButton.addSelectionListener(new RefreshButtonListener(this));
        return container;
    }

    @Override
    public void refresh() {
        // While the fetch runs, the tree and the add, edit and drop buttons are disabled; grant
        // and revoke keep their state. After success all four are enabled, and loadUsers then ends
        // with updateButtons, which sets edit and drop back according to the selection.
        if (AccessChecker.check(getShell(), Feature.USERS_TAB)) {
            this.userTree.setEnabled(false);
            this.addButton.setEnabled(false);
            this.editButton.setEnabled(false);
            this.dropButton.setEnabled(false);
            Display display = this.getShell().getDisplay();
            // Both callbacks go through display::asyncExec, so they touch widgets on the UI
            // thread. The disposal check covers a tab closed before the fetch completes.
            this.userService.fetchUsersAsync(this.getConnection(), this.database, (registry) -> {
                if (WidgetUtils.anyDisposed(new Widget[]{this.userTree, this.addButton, this.editButton, this.dropButton})) {
                    return null;
                } else {
                    this.userTree.setEnabled(true);
                    this.addButton.setEnabled(true);
                    this.editButton.setEnabled(true);
                    this.dropButton.setEnabled(true);
                    this.users = (UserRegistry)registry;
                    this.loadUsers();
                    this.rebuildRoleFilter();
                    return null;
                }
            }, (Consumer<Throwable>) (error) -> {
                // On failure the tree and the three buttons stay disabled until a later refresh
                // succeeds.
                if (!this.isDisposed()) {
                    ErrorDialog.show(this.getShell(), "Users", "Could not read users from database:", error);
                    Logger.warn(error, "Cannot read users.");
                }
            }, display::asyncExec);
        }
    }

    /**
     * The tree's input is the list that findUsersWithRole returns for the current filter, not the
     * registry itself. The initial user is matched by exact name, expanded one level so its roles
     * show, and selected with reveal.
     */
    final void loadUsers() {
        if (AccessChecker.check(getShell(), Feature.USERS_TAB)) {
            var list = this.users.findUsersWithRole(this.roleFilter);
            this.treeViewer.setInput(list);
            if (!StringUtils.isBlank(this.initialUserName)) {
                list.stream().filter((u) -> {
                    return u.getName().equals(this.initialUserName);
                }).findFirst().ifPresent((u) -> {
                    this.treeViewer.expandToLevel(u, 1);
                    this.treeViewer.setSelection(new StructuredSelection(u), true);
                });
                this.initialUserName = null;
            }

            this.updateButtons();
        }
    }

    /**
     * Opens UserDialog in its new-user mode; open() returning 0 is the JFace OK code. The user is
     * only announced through the main window, so selecting it afterwards shows something only if
     * it is in the tree's input by then.
     */
    final void addUser() {
        if (AccessChecker.check(getShell(), Feature.USERS_TAB)) {
            UserDialog dlg = new UserDialog(this.getShell(), true, this.userService);
            dlg.init(this.getConnection(), this.database);
            if (dlg.open() == 0) {
                var user = dlg.getUser();
                // A new user without the filtered role would be hidden, so the filter is reset to
                // the empty role before the tabs reload.
                if (!user.containsRole(roleFilter)) {
                    roleFilter = new Role();
                }
                appWindow.notifyUserAdded(getConnection(), database, user);
                var selection = new StructuredSelection(user);
                treeViewer.setSelection(selection, true);
            }
        }
    }

    /**
     * Works only for a single selected user. The dialog edits a copy, so cancelling leaves the
     * shown user untouched. The rename notification passes the original name so that replaceUser
     * can find the old entry.
     */
    final void editUser() {
        if (AccessChecker.check(getShell(), Feature.USERS_TAB)) {
            TreeItem[] items = this.userTree.getSelection();
            if (items != null && items.length != 0) {
                if (!(Boolean)this.computeActions().get(ALLOW_EDIT)) {
                    return;
                }
                Object data = items[0].getData();
                if (data instanceof User) {
                    User user = (User)data;
                    UserDialog dlg = new UserDialog(this.getShell(), false, this.userService);
                    dlg.init(this.getConnection(), this.database);
                    dlg.setUser(user.copy());
                    if (dlg.open() == 0) {
                        this.appWindow.notifyUserRenamed(this.getConnection(), this.database, user.getName(), dlg.getUser());
                    }
                }

            }
        }
    }

    /**
     * Replaces the shared copy list with the selected User objects, skipping role items. It then
     * gathers the roles of every database on the connection and runs applyRoles on each copied
     * user. Those User objects are the same instances the tree and registry hold, so applyRoles
     * changes them too.
     */
    final void copyUser() {
        if (AccessChecker.check(getShell(), Feature.USERS_TAB)) {
            TreeItem[] items = this.userTree.getSelection();
            if (items != null && items.length != 0) {
                selectedUsers.clear();
                for (TreeItem item : items) {
                    if (item.getData() instanceof User) {
                        selectedUsers.add((User) item.getData());
                    }
                }
                var roles = new HashSet<Role>();
                var conn = getConnection();
                for (String database : getConnection().getDatabases()) {
                    var databaseRoles = userService.getRoles(conn, database, true, true);
                    roles.addAll(databaseRoles);
                }

                for(User user : selectedUsers) {
                    applyRoles(user, roles);
                }

            }
        }
    }

    /**
     * Keeps only the server roles that match one of the user's roles by both name and database, so
     * user roles unknown to the server drop out. It then sets the excluded roles of the kept roles
     * as extra roles. Example: a user with admin@db1 and ghost@db1, on a server with admin@db1
     * whose excluded roles are [x], ends with roles [admin@db1] and extra roles [x]. Role order
     * follows the HashSet, not the user's original order.
     */
    private void applyRoles(User user, HashSet<Role> serverRoles) {
        var userRoles = new ArrayList<>(user.getRoles());
        var roles = serverRoles.stream()
                .filter(role -> userRoles.stream()
                        .anyMatch(r -> r.getName().equals(role.getName())
                                && r.getDatabase().equals(role.getDatabase())))
                .toList();
        var excludedRoles = roles.stream()
                .flatMap(role -> role.getExcludedRoles().stream())
                .collect(Collectors.toList());
        user.setRoles(roles);
        user.setExtraRoles(excludedRoles);
    }

    /**
     * Pastes copies, so the later database change and rename touch only the copies and the same
     * list can be pasted again.
     */
    final void pasteUsers() {
        if (!selectedUsers.isEmpty()) {
            if (AccessChecker.check(getShell(), Feature.USERS_TAB)) {
                this.insertUsers(selectedUsers.stream().map(s -> s.copy()).collect(Collectors.toList()));
            }
        }
    }

    /**
     * Server roles are fetched first, and a failure there shows a dialog and stops before anything
     * changes. Pasted users are then moved to this tab's database and checked against the loaded
     * registry. Rows with problems go to the conflict dialog, selected rows are renamed and
     * previewed, and each is written and announced. The flow ends with a status dialog.
     */
    private void insertUsers(List<User> users) {
        if (!users.isEmpty()) {
            // ConflictDialog receives this list; when the flow stops early, its actions run in
            // insertion order because poll takes from the head.
            var undoActions = new LinkedList<Runnable>();
            var serverRoles = new HashSet<Role>();
            try {
                var conn = getConnection();
                for (String database : getConnection().getDatabases()) {
                    var databaseRoles = userService.getRoles(conn, database, true, true);
                    serverRoles.addAll(databaseRoles);
                }
            } catch(Exception ex) {
                ErrorDialog.show(getShell(), "Operation status", ex);
                return;
            }

            users.forEach(user -> user.setDatabase(getDatabase()));
            var currentUsers = this.users.getUsers();
            // Only rows with conflicts pass through the dialog, so whether a row without problems
            // is written depends on the selected value UserRow gives it.
            var rows = users.stream().map(p -> checkUser(p, serverRoles, currentUsers)).toList();
            var problems = rows.stream().filter(p -> p.hasConflicts()).collect(Collectors.toList());
            if (!problems.isEmpty()) {
                var dialog = new ConflictDialog(getShell());
                dialog.init(getConnection(), getDatabase(), userService);
                dialog.setRows(problems);
                dialog.setUndoActions(undoActions);
                if (dialog.open() != 0) {
                    while(!undoActions.isEmpty()) {
                        var undo = undoActions.poll();
                        undo.run();
                    }
                    return;
                }
            }

            var selected = rows.stream()
                    .filter(p -> p.selected)
                    .map(this::applyRename)
                    .collect(Collectors.toList());
            // When nothing is selected, the undo actions run and the method returns without a
            // status dialog.
            if (selected.isEmpty()) {
                while(!undoActions.isEmpty()) {
                    var undo = undoActions.poll();
                    undo.run();
                }
                return;
            }

            var preview = new PreviewDialog(getShell());
            preview.setRows(selected);
            if (preview.open() != 0) {
                while(!undoActions.isEmpty()) {
                    var undo = undoActions.poll();
                    undo.run();
                }
                return;
            }

            var successful = new ArrayList<User>();
            var failed = new HashMap<User, Throwable>();
            for (var item : selected) {
                // Rows marked updateExisting go through tryInsert, which calls updateUser. After
                // success the old entry is announced as removed by name and then re-added, so tabs
                // swap it. Other rows go through tryUpdate, which calls createUser, and are only
                // announced as added.
                if ((boolean)item.updateExisting.orElse(false)) {
                    var result = tryInsert(getConnection(), database, item.user, userService);
                    if (result.status == OpStatus.Done) {
                        var newUser = result.getUser();
                        appWindow.notifyUsersRemoved(getConnection(), getDatabase(), List.of(newUser.getName()));
                        appWindow.notifyUserAdded(getConnection(), getDatabase(), newUser);
                        successful.add(newUser);
                    } else {
                        failed.put(result.user, result.error);
                    }
                } else {
                    var result = tryUpdate(getConnection(), database, item.user, userService);
                    if (result.status == OpStatus.Done) {
                        var newUser = result.getUser();
                        appWindow.notifyUserAdded(getConnection(), getDatabase(), newUser);
                        successful.add(newUser);
                    } else {
                        failed.put(result.user, result.error);
                    }
                }
            }

            var successfulCount = successful.size();
            var failedCount = failed.size();
            // The verb is "was" for counts of 0 and 1 and "were" for 2 or more.
            String status = successfulCount + " " + PluralUtils.pluralize("user", successfulCount) +
                    (successfulCount < 2 ? " was" : " were") + " inserted.";
            if (failedCount == 0) {
                ErrorDialog.info(getShell(), "Operation status", status);
            } else {
                var builder = new StringBuilder();
                // failed is a HashMap keyed by User, so errors are listed in hash order, not in
                // the order they happened.
                for (var entry : failed.entrySet()) {
                    builder.append(ExceptionFormatter.format("User: " + entry.getKey().getName(), entry.getValue()));
                    builder.append("\n");
                }

                String errors = failedCount + " " + PluralUtils.pluralize("user", failedCount) +
                        (failedCount < 2 ? " was" : " were") + " failed.\n" + builder.toString();
                // The success line is included only when at least one user was written; the errors
                // part is always present in this branch because failedCount is above 0.
                String message = (successfulCount > 0 ? status + "\n" : "") + (failedCount > 0 ? errors + "\n" : "");
                ErrorDialog.show(getShell(), "Operation status", message);
            }
        }
    }

    /**
     * Calls updateUser and returns any exception inside a UserOpResult instead of throwing, so one
     * failing user does not stop the loop in insertUsers.
     */
    private UserOpResult tryInsert(ConnectionInfo connection, String database, User user, UserRoleManager manager) {
        UserOpResult request;
        try {
            manager.updateUser(connection, database, user);
        } catch(Exception ex) {
            request = new UserOpResult(this, user, ex);
            return request;
        }

        request = new UserOpResult(this, user);
        return request;
    }

    /**
     * Calls createUser and, like tryInsert, turns an exception into a failed UserOpResult.
     */
    private UserOpResult tryUpdate(ConnectionInfo connectionInfo, String database, User user, UserRoleManager manager) {
        UserOpResult request;
        try{
            manager.createUser(connectionInfo, database, user);
        } catch(Exception ex) {
            request = new UserOpResult(this, user, ex);
            return request;
        }

        request = new UserOpResult(this, user);
        return request;
    }

    /**
     * Renames the row's user in place only when renaming is enabled; an empty newName keeps the
     * current name.
     */
    private UserRow applyRename(UserRow row) {
        if ((boolean)row.renameEnabled.orElse(false)) {
            var name = row.user.getName();
            row.user.setName(row.newName.orElse(name));
        }

        return row;
    }

    /**
     * A duplicate is an exact name match against the whole loaded registry, not just the filtered
     * tree input. Missing roles are matched by name only, ignoring the database. Example: a user
     * role reader@db2 on a server that has reader only on db1 is not flagged, whereas applyRoles
     * compares both fields and would drop it.
     */
    private UserRow checkUser(User user, Set<Role> serverRoles, List<User> currentUsers) {
        var row = new UserRow(this, user);
        boolean duplicateName = currentUsers.stream().anyMatch(u -> u.getName().equals(user.getName()));
        if (duplicateName) {
            row.addProblem(UserProblem.DUPLICATE_NAME);
        }

        var nonExistingRoles = user.getRoles().stream()
                .filter(r -> serverRoles.stream().noneMatch(x -> x.getName().equals(r.getName())))
                .collect(Collectors.toList());
        if (!nonExistingRoles.isEmpty()) {
            row.addProblem(UserProblem.NON_EXISTING_ROLE);
            row.setMissingRoles(nonExistingRoles);
        }

        return row;
    }

    /**
     * Only User items count; selected role items are ignored. The failure callback receives the
     * users dropped before the error, the failing user (possibly null) and the error. The users
     * already dropped are still announced as removed, so every tab stays in step with the server.
     */
    final void dropUsers() {
        if (AccessChecker.check(this.getShell(), Feature.USERS_TAB)) {
            TreeItem[] items = this.userTree.getSelection();
            if (items != null && items.length != 0) {
                List<User> drop = new ArrayList<>();
                for (TreeItem i : items) {
                    if (i.getData() instanceof User) {
                        drop.add((User)i.getData());
                    }
                }

                if (!drop.isEmpty()) {
                    String message;
                    if (drop.size() == 1) {
                        message = "Drop user \"" + ((User)drop.get(0)).getName() + "\"?";
                    } else {
                        message = "Drop " + drop.size() + " users?";
                    }
                    if (ErrorDialog.confirm(this.getShell(), "Drop User", message)) {
                        Display display = this.getShell().getDisplay();
                        this.userService.dropUsersAsync(this.getConnection(), this.database, drop, (list) -> {
                            if (!this.isDisposed()) {
                                this.appWindow.notifyUsersRemoved(this.getConnection(), this.database,
                                        list.stream().map(User::getName).collect(Collectors.toList()));
                            }
                        }, (list, user, error) -> {
                            if (!this.isDisposed()) {
                                var dropped = list.stream().map(User::getName).collect(Collectors.toList());
                                this.appWindow.notifyUsersRemoved(this.getConnection(), this.database,
                                        dropped);
                                String name = "";
                                if (user != null) {
                                    name = user.getName();
                                }

                                ErrorDialog.show(this.getShell(), "Drop Users", "Failed to drop user \"" + name + "\"", error);
                            }
                        }, display::asyncExec);
                    }
                }

            }
        }
    }

    /**
     * The role dialog opens before the selection is read, so an empty selection at that point
     * makes the chosen roles go unused. Both callbacks rebuild the filter, since new user-role
     * pairs may appear, and refresh the current input with label updates instead of reloading it.
     */
    final void grantRoles() {
        if (AccessChecker.check(this.getShell(), Feature.USERS_TAB)) {
            RoleSelectDialog dlg = new RoleSelectDialog(this.getShell(), this.userService, this.getConnection(), this.database);
            dlg.setActionName("Grant");
            if (dlg.open() == 0) {
                List roles = dlg.getSelectedRoles();
                List toGrant = new ArrayList();
                TreeItem[] items = this.userTree.getSelection();
                if (items != null && items.length != 0) {
                    for (TreeItem item : items) {
                        if (item.getData() instanceof User) {
                            toGrant.add((User)item.getData());
                        }
                    }

                    Display display = this.getShell().getDisplay();
                    this.userService.grantRolesAsync(this.getConnection(), toGrant, roles, (list) -> {
                        if (!this.isDisposed()) {
                            this.rebuildRoleFilter();
                            this.treeViewer.refresh(true);
                        }
                    }, (list, user, error) -> {
                        if (!this.isDisposed()) {
                            this.rebuildRoleFilter();
                            this.treeViewer.refresh(true);
                            String name = "";
                            if (user != null) {
                                name = user.getName();
                            }

                            ErrorDialog.show(this.getShell(), "Grant Roles", "Failed to grant roles to user " + name, error);
                        }
                    }, display::asyncExec);
                }
            }
        }
    }

    /**
     * Groups the selected Role items by the User stored on their parent tree item; selected users
     * themselves are ignored. Example: admin and read under alice plus read under bob give {alice:
     * [admin, read], bob: [read]}. The confirmation comes before grouping, so a selection without
     * roles passes an empty map.
     */
    final void revokeRoles() {
        if (AccessChecker.check(this.getShell(), Feature.USERS_TAB)) {
            Map map = new HashMap();
            TreeItem[] items = this.userTree.getSelection();
            if (items != null && items.length != 0) {
                if (ErrorDialog.confirm(this.getShell(), "Revoke Roles", "Revoke selected user roles?")) {
                    for (TreeItem item : items) {
                        if (item.getData() instanceof Role) {
                            Role role = (Role)item.getData();
                            List roles = (List)map.computeIfAbsent((User)item.getParentItem().getData(), (k) -> {
                                return new ArrayList();
                            });
                            roles.add(role);
                        }
                    }

                    Display display = this.getShell().getDisplay();
                    this.userService.revokeRolesAsync(this.getConnection(), map, (list) -> {
                        if (!this.isDisposed()) {
                            this.rebuildRoleFilter();
                            this.treeViewer.refresh(true);
                        }
                    }, (list, user, error) -> {
                        if (!this.isDisposed()) {
                            this.rebuildRoleFilter();
                            this.treeViewer.refresh(true);
                            String name = "";
                            if (user != null) {
                                name = user.getName();
                            }

                            ErrorDialog.show(this.getShell(), "Revoke Roles", "Failed to revoke roles from user " + name, error);
                        }
                    }, display::asyncExec);
                }

            }
        }
    }

    /**
     * Reloads the input rather than adding one node, so the role filter decides whether the new
     * user shows; then the combo is rebuilt.
     */
    public void onUserAdded(User user) {
        this.users.addUser(user);
        this.loadUsers();
        this.rebuildRoleFilter();
    }

    /**
     * A name that is not in the registry is handled as an addition. Otherwise the new values are
     * copied into the existing object, so the tree keeps the same element and refresh(server,
     * true) updates that node and its labels.
     */
    public void replaceUser(String oldName, User user) {
        var server = this.users.findUser(oldName);
        if (server == null) {
            this.onUserAdded(user);
        } else {
            server.copyFrom(user);
            this.treeViewer.refresh(server, true);
            this.rebuildRoleFilter();
        }
    }

    /**
     * Names not present in the registry are skipped.
     */
    public void removeUsers(List<String> users) {
        users.stream().map(this.users::findUser).filter(Objects::nonNull).forEach(this.users::removeUser);
        // The tree's input is a filtered copy while a role filter is set, so it is loaded again.
        this.loadUsers();
        this.rebuildRoleFilter();
    }

    /**
     * Rebuilds the combo and filterOptions together in the same order, sorted by database and then
     * role because both collections are sorted. Example: {db1: {read, write}} gives "<any>", "db1
     * @ read" and "db1 @ write" at indices 0 to 2, and a filter of db1/write selects index 2.
     * removeAll clears the selection, so the current filter stays selected only if it is still
     * offered; otherwise the combo falls back to "<any>" and the filter resets.
     */
    private void rebuildRoleFilter() {
        this.filterOptions.clear();
        this.filterOptions.add(new Role());
        this.roleCombo.removeAll();
        this.roleCombo.add("<any>");
        if (this.roleFilter.getName().isEmpty()) {
            this.roleCombo.select(0);
        }

        SortedMap roles = this.users.getDatabasesByRole();
        int index = 1;

        for (String db : (Set<String>)roles.keySet()) {
            for (String role : (SortedSet<String>)roles.get(db)) {
                Role e = new Role(db, role);
                this.filterOptions.add(e);
                this.roleCombo.add(db + " @ " + role);
                if (e.matches(this.roleFilter)) {
                    this.roleCombo.select(index);
                }

                ++index;
            }
        }

        if (this.roleCombo.getSelectionIndex() < 0) {
            this.roleCombo.select(0);
            this.roleFilter = new Role();
        }

    }

    /**
     * Edit needs exactly one selected User. Drop and grant need users only, revoke needs roles
     * only, and copy needs users with no roles. Example: two users give edit false, drop true,
     * grant true, revoke false and copy true; one user plus one role gives false for all five. An
     * empty selection sets every key to false, so callers can always unbox the values.
     */
    final Map computeActions() {
        Map actions = new HashMap();
        TreeItem[] items = this.userTree.getSelection();
        if (items != null && items.length != 0) {
            if (items.length > 1) {
                actions.put(ALLOW_EDIT, false);
            } else if (!(items[0].getData() instanceof User)) {
                actions.put(ALLOW_EDIT, false);
            } else {
                actions.put(ALLOW_EDIT, true);
            }

            boolean hasUsers = false;
            boolean hasRoles = false;
            boolean allowGrant = false;
            boolean allowDrop = false;
            boolean allowRevoke = false;
            for (TreeItem item : items) {
                // Once both kinds are seen, the outcome is fixed, so the scan stops.
                if (hasUsers && hasRoles) {
                    break;
                }

                if (item.getData() instanceof User) {
                    hasUsers = true;
                    allowDrop = true;
                    allowGrant = true;
                } else if (item.getData() instanceof Role) {
                    hasRoles = true;
                    allowRevoke = true;
                }
            }

            // Mixed selections of users and roles allow none of these actions.
            if (hasRoles && hasUsers) {
                allowDrop = false;
                allowGrant = false;
                allowRevoke = false;
            }

            actions.put(ALLOW_DROP, allowDrop);
            actions.put(ALLOW_GRANT, allowGrant);
            actions.put(ALLOW_REVOKE, allowRevoke);
            actions.put(COPY_USER, hasUsers && !hasRoles);
        } else {
            actions.put(ALLOW_EDIT, false);
            actions.put(ALLOW_DROP, false);
            actions.put(ALLOW_GRANT, false);
            actions.put(ALLOW_REVOKE, false);
            actions.put(COPY_USER, false);
        }

        return actions;
    }

    /**
     * Add and refresh are always enabled; the other four follow computeActions.
     */
    private void updateButtons() {
        Map actions = this.computeActions();
        this.addButton.setEnabled(true);
        this.editButton.setEnabled((Boolean)actions.get(ALLOW_EDIT));
        this.dropButton.setEnabled((Boolean)actions.get(ALLOW_DROP));
        this.grantButton.setEnabled((Boolean)actions.get(ALLOW_GRANT));
        this.revokeButton.setEnabled((Boolean)actions.get(ALLOW_REVOKE));
        this.refreshButton.setEnabled(true);
    }

    /**
     * The memento holds the connection panel, the database (null stored as an empty string) and
     * the connection id when a connection is set.
     */
    public UsersTabState saveState() {
        UsersTabState memento = new UsersTabState();
        this.writeState(memento);
        if (this.getConnection() != null) {
            memento.put("connectionId", this.getConnection().getId().toString());
        }

        return memento;
    }

    private void writeState(UsersTabState memento) {
        memento.putPanel(this.connectionPanel);
        memento.put("database", Strings.nullToEmpty(this.database));
    }

    /**
     * Reads only the database; the connection is restored separately through restoreState.
     */
    private void readState(UsersTabState memento) {
        this.database = (String)memento.get("database");
    }

    @Override
    public State getState() {
        // Builds a new memento on every call.
        return saveState();
    }
}
