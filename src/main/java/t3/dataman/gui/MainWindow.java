package t3.dataman.gui;

import com.mongodb.ConnectionString;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.compare.CompareCollections;
import t3.connections.api.ConnectionService;
import t3.dataman.gui.scriptdialog.ScriptJobTab;
import t3.dataman.mongodb.app.AppRunner;
import app.utils.docsview.DocumentUpdateController;
import app.utils.docsview.DocumentsTab;
import t3.utils.tree.CollectionItem;
import t3.utils.AccessChecker;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.gui.styles.ControlStyles;
import t3.utils.preferences.state.StatePreferences;
import t3.utils.state.SessionStateStore;
import t3.utils.shortcuts.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskListTab;
import t3.utils.tasks.TaskManager;
import t3.utils.ui.state.TextStateBinding;
import t3.utils.tree.CollectionItem;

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

    static {
        ConnectionTreeViewer.addMenuContributor(MainWindow::addCompareItem);
    }

    private static void addCompareItem(IMenuManager menu, Object selected) {
        if (selected instanceof CollectionItem) {
            menu.add(new Action("Compare with...") {
                @Override
                public void run() {
                    CompareCollections.start(getShell(), (CollectionItem) selected);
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
        ShortcutBinder.bind(connectItem, ShortcutAction.MAIN_MENU_FILE_CONNECT);

        MenuItem toolsItem = new MenuItem(menuBar, SWT.CASCADE);
        toolsItem.setText("&Tools");
        Menu toolsMenu = new Menu(shell, SWT.DROP_DOWN);
        toolsItem.setMenu(toolsMenu);
        addTasksItem(toolsMenu);
        addScriptJobItem(toolsMenu);

        shell.setMenuBar(menuBar);
    }

    private void addTasksItem(Menu toolsMenu) {
        MenuItem tasksItem = new MenuItem(toolsMenu, SWT.PUSH);
        tasksItem.setText("&Tasks");
        tasksItem.addListener(SWT.Selection, event -> showTasks());
        ShortcutBinder.bind(tasksItem, ShortcutAction.MAIN_MENU_FILE_OPEN_TASKS);
    }

    private void addScriptJobItem(Menu toolsMenu) {
        MenuItem item = new MenuItem(toolsMenu, SWT.PUSH);
        item.setText("&Script job");
        item.addListener(SWT.Selection, event -> {
            ScriptJobTab tab = new ScriptJobTab(contentPane.getFolder());
            contentPane.addTab(tab);
        });
    }

    /** Shows the task list, in the tab already open or in a new one. */
    public TaskListTab showTasks() {
        for (CTabItem item : contentPane.getFolder().getItems()) {
            if (item.getControl() instanceof TaskListTab) {
                contentPane.getFolder().setSelection(item);
                return (TaskListTab) item.getControl();
            }
        }
        TaskListTab tab = new TaskListTab(contentPane.getFolder(), taskManager);
        contentPane.addTab(tab);
        return tab;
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
        }) {
            @Override
            protected void createButtonsForButtonBar(Composite parent) {
                super.createButtonsForButtonBar(parent);
                // after the default value is set: the URI typed last comes back, also after a restart
                TextStateBinding.bind(getText(), "connectDialog.uri");
            }
        };
        if (dialog.open() != Window.OK) {
            return;
        }
        try {
            connectionService.addConnection(dialog.getValue().trim());
        } catch (IOException e) {
            MessageDialog.openError(shell, "Connect", "The connection could not be saved: " + e.getMessage());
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
