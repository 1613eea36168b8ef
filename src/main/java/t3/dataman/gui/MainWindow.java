package t3.dataman.gui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mongodb.ConnectionString;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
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
import org.pmw.tinylog.Logger;

import t3.connections.api.ConnectionService;
import t3.dataman.gui.onboarding.OnboardingTab;
import t3.dataman.gui.quickstart.QuickstartTab;
import t3.dataman.gui.tour.Tours;
import t3.dataman.gui.quickstart.QuickstartTabFactory;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import t3.dataman.gui.scriptdialog.ScriptJobTab;
import t3.dataman.mongodb.app.AppRunner;
import t3.utils.AccessChecker;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.gui.styles.ControlStyles;
import t3.utils.preferences.state.StatePreferences;
import t3.utils.state.SessionStateStore;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.state.StateRegistry;
import t3.utils.tree.ConnectionItem;
import t3.utils.widgets.tabs.BaseTab;
import t3.utils.shortcuts.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.tree.CollectionItem;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskListTab;
import t3.utils.tasks.TaskManager;
import t3.utils.ui.state.TextStateBinding;

/**
 * The application's main window: the navigator on the left, the content pane of tabs on the
 * right, and the menu bar. There is one per run.
 */
public class MainWindow {
    private static final int[] DEFAULT_WEIGHTS = {1, 3};
    private static final Type STATE_VALUES = new TypeToken<Map<String, String>>() { }.getType();

    private static MainWindow instance;

    private final Shell shell;
    private final Navigator navigator = new Navigator();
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
        connectionTree.getTreeViewer().addTreeListener(new ITreeViewerListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                if (event.getElement() instanceof ConnectionItem item) {
                    connectionService.openConnection(item.getConnection().getId(), false);
                }
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
            }
        });
        ConnectionTreeViewer.addMenuContributor(t3.utils.doctransfer.TransferJobs::contribute);
        ConnectionTreeViewer.addMenuContributor(t3.utils.connman.tools.MongoToolJobs::contribute);
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> addDataMaskingItem(menu, selected));
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> { if (instance == this) t3.schema.analysis.SchemaStatsJobs.contribute(menu, selected); });
    }

    /** Data masking on a collection: opens its masking tab. */
    private void addDataMaskingItem(IMenuManager menu, Object selected) {
        if (instance == this && selected instanceof CollectionItem) {
            CollectionItem item = (CollectionItem) selected;
            menu.add(new Action("Data masking") {
                @Override
                public void run() {
                    contentPane.addTab(new MaskingTab(contentPane.getFolder(), item.getConnection(), item.getDatabaseName(), item.getName()));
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

        createEditMenu(menuBar);
        MenuItem toolsItem = new MenuItem(menuBar, SWT.CASCADE);
        toolsItem.setText("&Tools");
        Menu toolsMenu = new Menu(shell, SWT.DROP_DOWN);
        toolsItem.setMenu(toolsMenu);
        addTasksItem(toolsMenu);
        addScriptJobItem(toolsMenu);
        addSqlImportItem(toolsMenu);

        createHelpMenu(menuBar);
        shell.setMenuBar(menuBar);
    }

    private Menu addMenu(Menu menuBar, String text) {
        MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText(text);
        Menu menu = new Menu(shell, SWT.DROP_DOWN);
        item.setMenu(menu);
        return menu;
    }

    private void addItem(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, event -> action.run());
    }

    private void createEditMenu(Menu menuBar) {
        Menu edit = addMenu(menuBar, "&Edit");
        addItem(edit, "&Preferences...", () -> t3.utils.gui.preferences.PreferencesDialog.open(shell, null));
        ShortcutBinder.bind(edit.getItem(0), ShortcutAction.MAIN_MENU_EDIT_PREFERENCES);
    }

    /** Help: the licence information and the online registration. */
    private void createHelpMenu(Menu menuBar) {
        Menu help = addMenu(menuBar, "&Help");
        addItem(help, "&License information", () -> LicenseInfoDialogs.showLicenseInformation(shell));
        addItem(help, "&Register...", () -> LicenseInfoDialogs.register(shell));
        addItem(help, "&Quickstart", this::openQuickstart);
        addItem(help, "&Onboarding", () -> contentPane.addTab(new OnboardingTab().newView(StateParams.of("parent", contentPane.getFolder()))));
        addItem(help, "&IntelliShell tour", () -> {
            ScriptJobTab tab = contentPane.getActiveTab() instanceof ScriptJobTab open ? open : new ScriptJobTab(contentPane.getFolder());
            if (tab != contentPane.getActiveTab()) {
                contentPane.addTab(tab);
            }
            Tours.startIntelliShellTour(shell, tab.getEditor(), tab.getUnitsTable());
        });
    }

    /**
     * Selects the Quickstart tab, opening it first when it is not open.
     */
    public void openQuickstart() {
        for (CTabItem item : contentPane.getFolder().getItems()) {
            if (item.getControl() instanceof QuickstartTab) {
                contentPane.getFolder().setSelection(item);
                return;
            }
        }
        contentPane.addTab(QuickstartTab.create(contentPane.getFolder()));
    }

    /** Tools > SQL import...: the SQL Import tab with its saved state, if the licence has the feature. */
    private void addSqlImportItem(Menu toolsMenu) {
        MenuItem item = new MenuItem(toolsMenu, SWT.PUSH);
        item.setText("&SQL import...");
        item.addListener(SWT.Selection, event -> {
            t3.utils.export.f.a.SqlImportTab state = new t3.utils.export.f.a.SqlImportTab(t3.utils.an.State.load("SqlImportTab", 1));
            if (AccessChecker.check(shell, state.getAppFeature())) {
                contentPane.addTab(state.createView(new t3.utils.an.StateParams(contentPane.getFolder())));
            }
        });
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
    public void connect() {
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
        if (store != null) {
            restoreTabs(store);
        }
    }

    /**
     * Opens again the tabs whose states the last session kept, those of a higher priority first.
     */
    private void restoreTabs(SessionStateStore store) {
        State.register("WelcomeTabWeb", QuickstartTabFactory::new);
        State.register("OnboardingTab", OnboardingTab::new);
        List<State> states = new ArrayList<>();
        int count = store.get("tabs.count") == null ? 0 : Integer.parseInt(store.get("tabs.count"));
        for (int i = 0; i < count; i++) {
            State state = State.create(store.get("tabs." + i + ".type"), new Gson().fromJson(store.get("tabs." + i + ".values"), STATE_VALUES));
            if (state != null) {
                states.add(state);
            }
        }
        states.sort(Comparator.comparingInt(State::getPriority).reversed());
        for (State state : states) {
            try {
                if (state.restore(StateParams.of("parent", contentPane.getFolder())) instanceof BaseTab tab) {
                    contentPane.addTab(tab);
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "A tab of type {} could not be restored", state.getType());
            }
        }
    }

    private void saveTabs(SessionStateStore store) {
        int count = 0;
        for (CTabItem item : contentPane.getFolder().getItems()) {
            State state = item.getControl() instanceof StateRegistry tab ? tab.getState() : null;
            if (state != null) {
                store.put("tabs." + count + ".type", state.getType());
                store.put("tabs." + count + ".values", new Gson().toJson(state.toMap()));
                count++;
            }
        }
        store.put("tabs.count", String.valueOf(count));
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
        saveTabs(store);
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
}
