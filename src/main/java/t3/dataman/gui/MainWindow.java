package t3.dataman.gui;

import com.mongodb.ConnectionString;

import java.io.IOException;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.connections.api.ConnectionService;
import t3.dataman.mongodb.app.AppRunner;
import app.utils.docsview.DocumentUpdateController;
import app.utils.docsview.DocumentsTab;
import t3.utils.tree.CollectionItem;
import t3.utils.AccessChecker;
import t3.utils.Feature;
import t3.utils.tree.DatabaseItem;
import t3.dataman.gui.profiler.ProfilerContainer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.gui.styles.ControlStyles;
import t3.utils.preferences.state.StatePreferences;
import t3.utils.state.SessionStateStore;
import t3.dataman.gui.users.UsersTab;
import t3.utils.access.User;
import t3.utils.connman.ConnectionInfo;
import t3.utils.functions.FunctionServiceImpl;
import t3.utils.functions.StoredFunctionsDialog;
import t3.utils.tree.DatabaseItem;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;

/**
 * The application's main window: the navigator on the left, the content pane of tabs on the
 * right, and the menu bar. There is one per run.
 */
public class MainWindow {
    private static final int[] DEFAULT_WEIGHTS = {1, 3};

    private static MainWindow instance;

    private final Shell shell;
    private final Navigator navigator = new Navigator();
    private final Context context = new Context();
    /** The background tasks of this run (Tools > Tasks); cancelling a task aborts its work. */
    private final TaskManager taskManager = new TaskManager(task -> ((Task) task).abort());
    private SashForm sash;
    private Composite navigatorArea;
    private ConnectionTreeViewer connectionTree;
    private ContentPane contentPane;
    private ConnectionService connectionService;
    private boolean skipSaveState;
    private boolean running;

    private final AppServices services = new AppServices();

    static {
        ConnectionTreeViewer.addMenuContributor(MainWindow::addUserItems);
    }

    private MainWindow(Shell shell) {
        this.shell = shell;
    }

    public static MainWindow create(Shell shell) {
        instance = new MainWindow(shell);
        return instance;
    }

    /** The main window, or null before create. */
    public static MainWindow getInstance() {
        return instance;
    }

    public static Shell getShell() {
        return instance == null ? null : instance.shell;
    }

    /**
     * Builds the window's contents: navigator area, content pane and menu bar.
     */
    public void createContents() {
        shell.setLayout(new FillLayout());
        sash = new SashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);

        navigatorArea = new Composite(sash, SWT.NONE);
        navigatorArea.setLayout(new FillLayout());
        createNavigator(navigatorArea);

        contentPane = new ContentPane(sash);
        sash.setWeights(DEFAULT_WEIGHTS);

        createMenuBar();
        updateTitle();
        shell.addListener(SWT.Close, event -> saveState());
        shell.addDisposeListener(event -> running = false);
    }

    /**
     * Fills the navigator area (left side) with the connection tree. The tree listens on the
     * navigator area for SWT.Modify, which refreshConnections sends when the connections changed.
     */
    private void createNavigator(Composite parent) {
        connectionTree = new ConnectionTreeViewer(parent, false, 1, selection -> {
        }, null);
        parent.addListener(SWT.Modify, event -> connectionTree.reload());
        connectionTree.getTreeViewer().addDoubleClickListener(event -> openDocuments(connectionTree.getSelection().getFirstElement()));
        ConnectionTreeViewer.addMenuContributor(this::addProfilerItem);
    }

    static {
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> {
            if (selected instanceof CollectionItem) {
                menu.add(new org.eclipse.jface.action.Action("Open documents") {
                    @Override
                    public void run() {
                        openDocuments(selected);
                    }
                });
            }
        });
    }

    /** Opens the documents tab of a collection of the navigator. */
    private static void openDocuments(Object selected) {
        if (selected instanceof CollectionItem) {
            CollectionItem item = (CollectionItem) selected;
            DocumentsTab.open(item.getConnection(), item.getDatabaseName(), item.getName(), null);
        }
    }

    /** Query profiler, on a database of the navigator: opens the profiler tab of the database. */
    private void addProfilerItem(IMenuManager menu, Object selected) {
        if (instance == this && selected instanceof DatabaseItem) {
            DatabaseItem database = (DatabaseItem) selected;
            menu.add(new Action("Query profiler") {
                @Override
                public void run() {
                    if (AccessChecker.isAllowed(shell, Feature.QUERY_PROFILER)) {
                        contentPane.addTab(new ProfilerContainer(contentPane.getFolder(), database.getConnection(), database.getName()));
                    }
                }
            });
        }
    }

    private void createMenuBar() {
        Menu menuBar = new Menu(shell, SWT.BAR);
        MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
        fileItem.setText("&File");
        Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
        fileItem.setMenu(fileMenu);

        MenuItem connectItem = new MenuItem(fileMenu, SWT.PUSH);
        connectItem.setText("&Connect...");
        connectItem.addListener(SWT.Selection, event -> connect());

        MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
        exitItem.setText("E&xit");
        exitItem.addListener(SWT.Selection, event -> shell.close());

        shell.setMenuBar(menuBar);
    }

    /**
     * Asks for a MongoDB URI and adds a connection for it to the navigator.
     */
    private void connect() {
        InputDialog dialog = new InputDialog(shell, "Connect", "MongoDB connection string (URI):", "mongodb://localhost:27017", text -> {
            try {
                new ConnectionString(text);
                return null;
            } catch (IllegalArgumentException e) {
                return e.getMessage();
            }
        });
        if (dialog.open() != Window.OK) {
            return;
        }
        try {
            connectionService.addConnection(dialog.getValue().trim());
        } catch (IOException e) {
            MessageDialog.openError(shell, "Connect", "The connection could not be saved: " + e.getMessage());
        }
    }

    /**
     * Users, Drop roles... and Stored functions... in the navigator's menu of a database.
     */
    private static void addUserItems(org.eclipse.jface.action.IMenuManager menu, Object selected) {
        if (selected instanceof DatabaseItem && instance != null) {
            ConnectionInfo connection = ((DatabaseItem) selected).getConnection();
            String database = ((DatabaseItem) selected).getName();
            menu.add(menuAction("Users", () -> instance.contentPane.addTab(UsersTab.create(instance.contentPane.getFolder(), instance, connection, database, null))));
            menu.add(menuAction("Drop roles...", () -> instance.dropRoles(connection, database)));
            menu.add(menuAction("Stored functions...", () -> new StoredFunctionsDialog(instance.shell, new FunctionServiceImpl(), connection, database).open()));
        }
    }

    private static org.eclipse.jface.action.Action menuAction(String text, Runnable run) {
        return new org.eclipse.jface.action.Action(text) {
            @Override
            public void run() {
                run.run();
            }
        };
    }

    private void dropRoles(ConnectionInfo connection, String database) {
        t3.dataman.gui.users.RoleSelectDialog dialog = new t3.dataman.gui.users.RoleSelectDialog(shell, services.getUserRoleManager(), connection, database);
        dialog.setActionName("Drop");
        if (dialog.open() == Window.OK && !dialog.getSelectedRoles().isEmpty()) {
            services.getUserRoleManager().dropRolesAsync(connection, dialog.getSelectedRoles(),
                    dropped -> MessageDialog.openInformation(shell, "Drop roles", dropped.size() + " role(s) dropped from " + database + "."),
                    (dropped, role, error) -> MessageDialog.openError(shell, "Drop roles", dropped.size() + " role(s) dropped; "
                            + role.getName() + " could not be dropped:\n" + error.getMessage()), shell.getDisplay()::asyncExec);
        }
    }

    public AppServices getServices() {
        return services;
    }

    public void bringToFront(Shell tabShell) {
        if (!tabShell.isDisposed()) {
            tabShell.setMinimized(false);
            tabShell.forceActive();
        }
    }

    /** Remembers the database last applied for the connection, in the session state. */
    public void saveDatabase(ConnectionInfo connection, String database) {
        SessionStateStore store = SessionStateStore.getInstance();
        if (store != null) {
            store.put("database." + connection.getId(), database);
        }
    }

    public void notifyUserAdded(ConnectionInfo connection, String database, User user) {
        forUsersTabs(connection, database, tab -> tab.onUserAdded(user));
    }

    public void notifyUserRenamed(ConnectionInfo connection, String database, String oldName, User user) {
        forUsersTabs(connection, database, tab -> tab.replaceUser(oldName, user));
    }

    public void notifyUsersRemoved(ConnectionInfo connection, String database, java.util.List<String> names) {
        forUsersTabs(connection, database, tab -> tab.removeUsers(names));
    }

    /** Each open Users tab of the connection's database. */
    private void forUsersTabs(ConnectionInfo connection, String database, java.util.function.Consumer<UsersTab> action) {
        for (org.eclipse.swt.custom.CTabItem item : contentPane.getFolder().getItems()) {
            if (item.getControl() instanceof UsersTab && ((UsersTab) item.getControl()).getConnection() == connection
                    && database.equals(((UsersTab) item.getControl()).getDatabase())) {
                action.accept((UsersTab) item.getControl());
            }
        }
    }

    public ConnectionTreeViewer getConnectionTree() {
        return connectionTree;
    }

    public void open() {
        running = true;
        shell.open();
    }

    /** True from open until the shell is disposed. */
    public boolean isRunning() {
        return running;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public ContentPane getContentPane() {
        return contentPane;
    }

    public Composite getNavigatorArea() {
        return navigatorArea;
    }

    public Context getContext() {
        return context;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /**
     * The product name and the edition of the current licence, or that there is none.
     */
    public void updateTitle() {
        String licence = AccessChecker.isLicensed() ? AccessChecker.getLicense().getEdition().displayString() : "No license";
        shell.setText(AccessChecker.getProductName() + " - " + licence);
    }

    public void refreshLicenseState() {
        AppRunner.refreshLicenseState();
    }

    public void setConnectionService(ConnectionService connectionService) {
        this.connectionService = connectionService;
    }

    public ConnectionService getConnectionService() {
        return connectionService;
    }

    public ConnectionManager getConnections() {
        return ConnectionManagerHolder.get();
    }

    /**
     * Tells the navigator that the saved connections changed.
     */
    public void refreshConnections(Shell parentShell) {
        if (!navigatorArea.isDisposed()) {
            navigatorArea.notifyListeners(SWT.Modify, new Event());
        }
    }

    public void closeAllConnections() {
        ConnectionManager connections = getConnections();
        if (connections != null) {
            connections.closeAll();
        }
    }

    /** Shows the navigator again beside the content pane, at the default widths. */
    public void resetLayout() {
        navigator.expand();
        sash.setWeights(DEFAULT_WEIGHTS);
    }

    public void setSkipSaveState(boolean skipSaveState) {
        this.skipSaveState = skipSaveState;
    }

    /**
     * Puts the window where the last session left it.
     */
    public void restoreState() {
        SessionStateStore store = SessionStateStore.getInstance();
        String bounds = store == null ? null : store.get("mainWindow.bounds");
        if (bounds != null) {
            String[] parts = bounds.split(",");
            if (parts.length == 4) {
                shell.setBounds(new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
            }
        } else {
            shell.setSize(1200, 800);
        }
        shell.setMaximized("true".equals(store == null ? null : store.get("mainWindow.maximized")));
    }

    private void saveState() {
        SessionStateStore store = SessionStateStore.getInstance();
        if (skipSaveState || store == null) {
            return;
        }
        Rectangle bounds = shell.getBounds();
        store.put("mainWindow.bounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
        store.put("mainWindow.maximized", String.valueOf(shell.getMaximized()));
        store.put(StatePreferences.CONTROL_STYLE_KEY, ControlStyles.getInstance().getCurrentStyle().getName());
    }

    /**
     * The left side of the window; it can be collapsed so the content pane takes the whole width.
     */
    public class Navigator {
        public boolean isExpanded() {
            return sash.getMaximizedControl() == null;
        }

        public void expand() {
            sash.setMaximizedControl(null);
        }
    }

    /**
     * The services that the window's views share.
     */
    public static class Context {
        private final DocumentUpdateController documentUpdateController = new DocumentUpdateController();

        public DocumentUpdateController getDocumentUpdateController() {
            return documentUpdateController;
        }
    }
}
