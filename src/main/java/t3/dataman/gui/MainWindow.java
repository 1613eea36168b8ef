/*
 * Builds and runs the application's single window: a horizontal sash with the connection navigator
 * on the left and the ContentPane on the right, plus the File, Edit, Tools and Help menus. create
 * stores the window in a static field that the static menu contributors and getShell read.
 * createContents must run before open, restoreState or any method that uses contentPane, sash or
 * navigatorArea. Context-menu entries for connections, databases and collections come from
 * ConnectionTreeViewer contributors. On close the bounds, style and tab states go to the session
 * store, and restoreState reads them back on the next start.
 */
package t3.dataman.gui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import t3.dataman.gui.reschema.merge.LookupStage;
import t3.dataman.gui.reschema.merge.MergeMode;
import t3.dataman.gui.reschema.merge.MergeWizard;
import t3.dataman.gui.reschema.merge.ReschemaWizard;
import t3.dataman.gui.reschema.merge.SourceMergeWizard;
import app.utils.document.Document2;
import t3.utils.conversion.DocumentConverter;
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

import app.compare.CompareCollections;
import t3.connections.api.ConnectionService;
import t3.dataman.gui.onboarding.OnboardingTab;
import t3.dataman.gui.quickstart.QuickstartTab;
import t3.dataman.gui.tour.Tours;
import t3.dataman.gui.quickstart.QuickstartTabFactory;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import t3.dataman.gui.scriptdialog.ScriptJobTab;
import t3.dataman.gui.status.StatusController;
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
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateObserver;
import t3.utils.preferences.state.StatePreferences;
import t3.utils.state.SessionStateStore;
import t3.dataman.gui.users.UsersTab;
import t3.utils.access.User;
import t3.utils.connman.ConnectionInfo;
import t3.utils.functions.StoredFunctionsDialog;
import t3.utils.tree.DatabaseItem;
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
import t3.utils.tree.CollectionItem;

/**
 * The application's main window: the navigator on the left, the content pane of tabs on the
 * right, and the menu bar. There is one per run.
 */
public class MainWindow {
    /**
     * One weight per sash child: the navigator gets 1 part and the content pane 3, so a
     * 1200-pixel-wide window gives the navigator about 300 pixels and the tabs about 900, sash
     * width aside.
     */
    private static final int[] DEFAULT_WEIGHTS = {1, 3};
    /**
     * Gson target type for a saved tab's values, which are stored as a JSON object with string
     * keys and string values.
     */
    private static final Type STATE_VALUES = new TypeToken<Map<String, String>>() { }.getType();

    /**
     * Set by create; the static contributors and getShell read it at menu or call time, so they
     * follow the newest window.
     */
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
    /**
     * When true, closing the window writes nothing to the session store.
     */
    private boolean skipSaveState;
    /**
     * Set in open and cleared by the shell's dispose listener; read through isRunning.
     */
    private boolean running;

    private final AppServices services = new AppServices();

    static {
        // Runs once, when the class loads and before any window exists, so these contributors read
        // instance when the menu is built instead of holding on to a window.
        ConnectionTreeViewer.addMenuContributor(MainWindow::addUserItems);
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> {
            // The history entry appears only when capture rules are enabled at the moment the menu
            // is built; the dialog is titled database.collection, for example shop.orders.
            if (selected instanceof CollectionItem item && instance != null && t3.history.rules.CaptureRules.isEnabled()) {
                menu.add(menuAction("Collection history", () -> new t3.history.CollectionHistoryDialog(instance.shell,
                        t3.history.HistoryRecorder.storeName(item.getConnection(), item.getDatabaseName(), item.getName()), item.getDatabaseName() + "." + item.getName()).open()));
            }
        });
    }

    private MainWindow(Shell shell) {
        this.shell = shell;
    }

    public static MainWindow create(Shell shell) {
        // Replaces any earlier window, so the static accessors and contributors refer to this one
        // from now on.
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
        // The sash is the shell's only child and FillLayout stretches it. The navigator area is
        // created first, so it is the left pane. setWeights must come after both children exist,
        // because SashForm requires one weight per child.
        shell.setLayout(new FillLayout());
        sash = new SashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);

        navigatorArea = new Composite(sash, SWT.NONE);
        navigatorArea.setLayout(new FillLayout());
        createNavigator(navigatorArea);

        contentPane = new ContentPane(sash);
        sash.setWeights(DEFAULT_WEIGHTS);

        createMenuBar();
        registerUpdateObserver();
        updateTitle();
        // State is saved on Close, before disposal, while the bounds and tab controls can still be
        // read.
        shell.addListener(SWT.Close, event -> saveState());
        shell.addDisposeListener(event -> running = false);
    }

    /**
     * Fills the navigator area (left side) with the connection tree. The tree listens on the
     * navigator area for SWT.Modify, which refreshConnections sends when the connections changed.
     */
    private void createNavigator(Composite parent) {
        // The selection callback does nothing; documents open through a double-click or the
        // context menu instead.
        connectionTree = new ConnectionTreeViewer(parent, false, 1, selection -> {
        }, null);
        // refreshConnections fires SWT.Modify on this composite, and this listener reloads the
        // tree in response.
        parent.addListener(SWT.Modify, event -> connectionTree.reload());
        // A double-click on a collection opens its documents tab; on any other node openDocuments
        // does nothing.
        connectionTree.getTreeViewer().addDoubleClickListener(event -> openDocuments(connectionTree.getSelection().getFirstElement()));
        // Contributors are registered on the class, so every created window adds its own. Each
        // instance contributor checks instance == this, so that only the newest window adds
        // entries.
        ConnectionTreeViewer.addMenuContributor(this::addProfilerItem);
        connectionTree.getTreeViewer().addTreeListener(new ITreeViewerListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                if (event.getElement() instanceof ConnectionItem item) {
                    // Expanding a connection node opens that connection, so setConnectionService
                    // must have been called before the user can expand a node.
                    connectionService.openConnection(item.getConnection().getId(), false);
                }
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
            }
        });
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> { if (instance == this) t3.utils.doctransfer.TransferJobs.contribute(menu, selected); });
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> { if (instance == this) t3.utils.connman.tools.MongoToolJobs.contribute(menu, selected); });
        // These two run the instance == this check inside the called method.
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> addDataMaskingItem(menu, selected));
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> addReschemaItems(menu, selected));
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> { if (instance == this) t3.schema.analysis.SchemaStatsJobs.contribute(menu, selected); });
        ConnectionTreeViewer.addMenuContributor((menu, selected) -> { if (instance == this) t3.utils.proxy.ConnectionSettingsDialog.contribute(menu, selected); });
    }

    static {
        // A class-level contributor, so Open documents is offered on collections whether or not a
        // window holds the menu.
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
        // Anything other than a CollectionItem, including null from an empty selection, is
        // ignored.
        if (selected instanceof CollectionItem) {
            CollectionItem item = (CollectionItem) selected;
            DocumentsTab.open(item.getConnection(), item.getDatabaseName(), item.getName(), null);
        }
    }

    /** Query profiler, on a database of the navigator: opens the profiler tab of the database. */
    private void addProfilerItem(IMenuManager menu, Object selected) {
        // The licence check runs when the action is chosen, not when the menu is built, so the tab
        // is only added if isAllowed returns true at that moment.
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

    /**
     * Reschema wizards on a collection. No present class holds reschema units, so a finished
     * wizard's result is shown in a message.
     */
    private void addReschemaItems(IMenuManager menu, Object selected) {
        // The wizards need a collection and must belong to the newest window.
        if (instance != this || !(selected instanceof CollectionItem)) {
            return;
        }
        CollectionItem item = (CollectionItem) selected;
        menu.add(new Action("Add reschema unit...") {
            @Override
            public void run() {
                ReschemaWizard wizard = new ReschemaWizard();
                if (new WizardDialog(shell, wizard).open() == Window.OK) {
                    MessageDialog.openInformation(shell, "Reschema unit", "Source: " + wizard.getSelectedSource() + "\nOptions: " + wizard.getOptions());
                }
            }
        });
        menu.add(new Action("Change or merge source...") {
            @Override
            public void run() {
                // An empty answer after trim means no second collection, and the SourceMergeWizard
                // is used. A name builds a MergeWizard between this collection and the named one,
                // in the same connection and database.
                InputDialog other = new InputDialog(shell, "Change or merge source", "Collection of '" + item.getDatabaseName()
                        + "' to merge with " + item.getName() + " (empty: choose in the wizard):", "", null);
                if (other.open() != Window.OK) {
                    return;
                }
                // The collection's first document, found with no filter, is the sample source for
                // the wizard; an empty collection gives null.
                org.bson.Document first = item.getConnection().getDatabase(item.getDatabaseName()).getCollection(item.getName()).find().first();
                Document2 source = first == null ? null : DocumentConverter.fromDocument(first);
                String otherName = other.getValue().trim();
                IWizard wizard = otherName.isEmpty()
                        ? new SourceMergeWizard(source, null, item.getConnection(), item.getDatabaseName(), item.getName())
                        : new MergeWizard(source, null, item.getConnection(), item.getDatabaseName(), item.getName(), item.getConnection(), item.getDatabaseName(), otherName);
                if (new WizardDialog(shell, wizard).open() == Window.OK) {
                    // The wizard is typed as IWizard, so each result is read by casting to the
                    // concrete class chosen above.
                    boolean merge = wizard instanceof MergeWizard ? ((MergeWizard) wizard).getMode() == MergeMode.MERGE : ((SourceMergeWizard) wizard).getMode() == MergeMode.MERGE;
                    LookupStage lookup = wizard instanceof MergeWizard ? ((MergeWizard) wizard).getLookupStage() : ((SourceMergeWizard) wizard).getLookupStage();
                    Object options = wizard instanceof MergeWizard ? ((MergeWizard) wizard).getOptions() : ((SourceMergeWizard) wizard).getOptions();
                    // For a merge the source is described as database > other, for example shop >
                    // customers.
                    Object source2 = wizard instanceof MergeWizard ? item.getDatabaseName() + " > " + otherName : ((SourceMergeWizard) wizard).getSelectedSource();
                    // In merge mode the message shows the chosen $lookup stage as JSON; otherwise
                    // it shows the new source.
                    MessageDialog.openInformation(shell, "Reschema unit", (merge ? "Merge: $lookup " + lookup.toDocument().toJson() : "Change source: " + source2) + "\nOptions: " + options);
                }
            }
        });
    }

    static {
        ConnectionTreeViewer.addMenuContributor(MainWindow::addCompareItem);
    }

    /**
     * Static and window-free: the compare flow is given the current shell through getShell when
     * the action runs.
     */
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

    /**
     * The menus appear in the order their cascade items are created: File, Edit, Tools, Help.
     */
    private void createMenuBar() {
        Menu menuBar = new Menu(shell, SWT.BAR);
        MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
        fileItem.setText("&File");
        Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
        fileItem.setMenu(fileMenu);

        MenuItem connectItem = new MenuItem(fileMenu, SWT.PUSH);
        connectItem.setText("&Connect...");
        connectItem.addListener(SWT.Selection, event -> connect());
        addItem(fileMenu, "Saved &queries...", this::openSavedQueries);

        MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
        exitItem.setText("E&xit");
        // Closing the shell sends SWT.Close, so Exit saves the state just as the window's close
        // button does.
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

    /**
     * Adds a cascade entry to the bar and returns its empty drop-down menu for the caller to fill.
     */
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

    /** File > Saved queries...: the resource trees; a query opens on the navigator's connection. */
    private void openSavedQueries() {
        // The connection comes from whatever node is selected: a connection, a database or a
        // collection. If nothing is selected, or another kind of node is, the dialog gets null.
        Object selected = connectionTree.getSelection().getFirstElement();
        ConnectionInfo connection = selected instanceof ConnectionItem ? ((ConnectionItem) selected).getConnection()
                : selected instanceof DatabaseItem ? ((DatabaseItem) selected).getConnection()
                : selected instanceof CollectionItem ? ((CollectionItem) selected).getConnection() : null;
        new t3.dataman.gui.resources.ResourcesDialog(shell, connection).open();
    }

    private void createEditMenu(Menu menuBar) {
        Menu edit = addMenu(menuBar, "&Edit");
        addItem(edit, "&Preferences...", () -> t3.utils.gui.preferences.PreferencesDialog.open(shell, null));
        // Preferences is the first item added to the Edit menu, so getItem(0) is it.
        ShortcutBinder.bind(edit.getItem(0), ShortcutAction.MAIN_MENU_EDIT_PREFERENCES);
    }

    /** Help: the licence information and the online registration. */
    private void createHelpMenu(Menu menuBar) {
        Menu help = addMenu(menuBar, "&Help");
        addItem(help, "&License information", () -> LicenseInfoDialogs.showLicenseInformation(shell));
        addItem(help, "&Register...", () -> LicenseInfoDialogs.register(shell));
        addItem(help, "&Quickstart", this::openQuickstart);
        // A new onboarding view is built on each choice, with the folder passed under the parent
        // key.
        addItem(help, "&Onboarding", () -> contentPane.addTab(new OnboardingTab().newView(StateParams.of("parent", contentPane.getFolder()))));
        addItem(help, "&Collection tour", () -> {
            // The tour needs the active tab's query bar and results, so it runs only on a
            // documents tab and otherwise tells the user how to open one.
            if (contentPane.getActiveTab() instanceof DocumentsTab tab) {
                Tours.startCollectionTour(shell, tab.getQueryBar(), tab.getResults());
            } else {
                MessageDialog.openInformation(shell, "Collection tour", "Open a collection's documents first: double-click it in the navigator.");
            }
        });
        addItem(help, "&IntelliShell tour", () -> {
            // The active tab is reused if it is a script tab; otherwise a new one is built. Only a
            // new tab is added, since adding the active one again would give one control two
            // items.
            ScriptJobTab tab = contentPane.getActiveTab() instanceof ScriptJobTab open ? open : new ScriptJobTab(contentPane.getFolder());
            if (tab != contentPane.getActiveTab()) {
                contentPane.addTab(tab);
            }
            Tours.startIntelliShellTour(shell, tab.getEditor(), tab.getUnitsTable());
        });
        // The manual update check runs on its own thread, so the UI stays responsive while it
        // works.
        addItem(help, "Check for &updates...", () -> new t3.utils.NamedThread(
                UpdateManager.getInstance()::performManualUpdateCheck, "Update check").start());
    }

    /**
     * Selects the Quickstart tab, opening it first when it is not open.
     */
    public void openQuickstart() {
        // At most one Quickstart tab is kept: an open one is selected instead of a second being
        // added.
        for (CTabItem item : contentPane.getFolder().getItems()) {
            if (item.getControl() instanceof QuickstartTab tab) {
                // a tab that is shown already gets no Show event, which refreshes the others
                if (contentPane.getFolder().getSelection() == item) {
                    tab.onShow();
                    tab.refresh();
                }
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
            // The licence feature reported by the loaded state is checked before any view is
            // created, so the tab is only added when the check passes.
            t3.utils.export.f.a.SqlImportTab state = new t3.utils.export.f.a.SqlImportTab(t3.utils.an.State.load("SqlImportTab", 1));
            if (AccessChecker.check(shell, state.getAppFeature())) {
                contentPane.addTab(state.createView(new t3.utils.an.StateParams(contentPane.getFolder())));
            }
        });
    }

    /** The update checks report to this window while it is open. */
    private void registerUpdateObserver() {
        // The window itself is passed to the observer that the update manager reports to.
        UpdateObserver observer = new UpdateObserver(this);
        UpdateManager.getInstance().addObserver(observer);
        // The observer is removed on dispose, so later update checks no longer report to a closed
        // window.
        shell.addDisposeListener(event -> UpdateManager.getInstance().deleteObserver(observer));
    }

    public StatusController getController() {
        // A new StatusController is built on every call.
        return new StatusController(shell);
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
            // Every choice opens another script tab; earlier ones are not reused.
            ScriptJobTab tab = new ScriptJobTab(contentPane.getFolder());
            contentPane.addTab(tab);
        });
    }

    /** Shows the task list, in the tab already open or in a new one. */
    public TaskListTab showTasks() {
        // Only one task list tab is kept: an open one is selected and returned.
        for (CTabItem item : contentPane.getFolder().getItems()) {
            if (item.getControl() instanceof TaskListTab) {
                contentPane.getFolder().setSelection(item);
                return (TaskListTab) item.getControl();
            }
        }
        // The list is given this window's task manager, so it shows this run's tasks.
        TaskListTab tab = new TaskListTab(contentPane.getFolder(), taskManager);
        contentPane.addTab(tab);
        return tab;
    }

    /**
     * Asks for a MongoDB URI and adds a connection for it to the navigator.
     */
    public void connect() {
        // The default URI is shown first and then replaced by the bound text state. The validator
        // converts the text with MongoOidcAuth and parses it with the driver's ConnectionString. A
        // parse error's message is shown in the dialog and keeps OK disabled, so only URIs the
        // parser accepts are returned.
        InputDialog dialog = new InputDialog(shell, "Connect", "MongoDB connection string (URI):", "mongodb://localhost:27017", text -> {
            try {
                new ConnectionString(t3.common.oidc.MongoOidcAuth.driverUri(text));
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
            // The trimmed URI is saved as a connection; an IOException while saving is reported in
            // an error dialog with its message.
            connectionService.addConnection(dialog.getValue().trim());
        } catch (IOException e) {
            MessageDialog.openError(shell, "Connect", "The connection could not be saved: " + e.getMessage());
        }
    }

    /**
     * Users, Drop roles... and Stored functions... in the navigator's menu of a database.
     */
    private static void addUserItems(org.eclipse.jface.action.IMenuManager menu, Object selected) {
        // Skipped until a window exists, since the actions use that window's content pane, shell
        // and services.
        if (selected instanceof DatabaseItem && instance != null) {
            ConnectionInfo connection = ((DatabaseItem) selected).getConnection();
            String database = ((DatabaseItem) selected).getName();
            menu.add(menuAction("Users", () -> instance.contentPane.addTab(UsersTab.create(instance.contentPane.getFolder(), instance, connection, database, null))));
            menu.add(menuAction("Drop roles...", () -> instance.dropRoles(connection, database)));
            menu.add(menuAction("Stored functions...", () -> new StoredFunctionsDialog(instance.shell, instance.services.getFunctionService(), connection, database).open()));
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
        // Nothing is done when the dialog is cancelled or no role is chosen.
        if (dialog.open() == Window.OK && !dialog.getSelectedRoles().isEmpty()) {
            // The drop runs asynchronously, and both callbacks are passed
            // shell.getDisplay()::asyncExec so the message dialogs open on the UI thread. On
            // failure the message gives the count of roles in dropped and the name of the role
            // that failed.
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
        // A disposed shell is ignored; otherwise it is restored from minimized and forced to the
        // front.
        if (!tabShell.isDisposed()) {
            tabShell.setMinimized(false);
            tabShell.forceActive();
        }
    }

    /** Remembers the database last applied for the connection, in the session state. */
    public void saveDatabase(ConnectionInfo connection, String database) {
        SessionStateStore store = SessionStateStore.getInstance();
        // With no session store the database is not remembered. The key holds the connection id,
        // for example database.42.
        if (store != null) {
            store.put("database." + connection.getId(), database);
        }
    }

    public void notifyUserAdded(ConnectionInfo connection, String database, User user) {
        // The notify methods pass a change to every open Users tab of that connection and
        // database.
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
        // The connection is matched by identity (==) and the database by equals; several tabs can
        // match, and each gets the action.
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
        // Set before the shell opens, so isRunning is already true while the shell is opening.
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
        // For example "<product name> - No license" when no licence is active.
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
        // Nothing is sent once the navigator area is disposed, for example while the window is
        // closing.
        if (!navigatorArea.isDisposed()) {
            navigatorArea.notifyListeners(SWT.Modify, new Event());
        }
    }

    public void closeAllConnections() {
        ConnectionManager connections = getConnections();
        // Nothing is closed when the holder has no connection manager.
        if (connections != null) {
            connections.closeAll();
        }
    }

    /** Shows the navigator again beside the content pane, at the default widths. */
    public void resetLayout() {
        // The navigator is hidden while the sash has a maximized control; expand clears that, and
        // the weights go back to 1:3.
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
        // Bounds are stored as x,y,width,height, for example 100,50,1200,800. A value without
        // exactly four parts is ignored and the shell keeps its size. A non-numeric part throws
        // NumberFormatException. A missing value gives 1200 by 800.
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
        // Maximized only if the stored value is exactly "true"; a missing store or value gives
        // false.
        shell.setMaximized("true".equals(store == null ? null : store.get("mainWindow.maximized")));
        if (store != null) {
            restoreTabs(store);
        }
    }

    /**
     * Opens again the tabs whose states the last session kept, those of a higher priority first.
     */
    private void restoreTabs(SessionStateStore store) {
        // The type names are registered before State.create runs, so saved tabs of these types can
        // be rebuilt.
        State.register("WelcomeTabWeb", QuickstartTabFactory::new);
        State.register("OnboardingTab", OnboardingTab::new);
        State.register("UserTab", t3.dataman.gui.users.UsersTabState::new);
        List<State> states = new ArrayList<>();
        // A missing tabs.count means no tabs, and the loop does not run.
        int count = store.get("tabs.count") == null ? 0 : Integer.parseInt(store.get("tabs.count"));
        for (int i = 0; i < count; i++) {
            // A saved tab whose type State.create returns null for is dropped.
            State state = State.create(store.get("tabs." + i + ".type"), new Gson().fromJson(store.get("tabs." + i + ".values"), STATE_VALUES));
            if (state != null) {
                states.add(state);
            }
        }
        // Highest priority first: priorities 1, 5, 3 restore as 5, 3, 1. List.sort is stable, so
        // equal priorities keep their saved order.
        states.sort(Comparator.comparingInt(State::getPriority).reversed());
        for (State state : states) {
            try {
                // Only states whose restore returns a BaseTab are shown. A RuntimeException from
                // one state is logged, and the other tabs still restore.
                if (state.restore(new StateParams(java.util.Map.of("parent", contentPane.getFolder(), "appWindow", this))) instanceof BaseTab tab) {
                    contentPane.addTab(tab);
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "A tab of type {} could not be restored", state.getType());
            }
        }
    }

    private void saveTabs(SessionStateStore store) {
        // count advances only for tabs that have a state, so the saved indexes run from 0 to
        // count-1 without gaps, as restoreTabs expects. restoreTabs reads only indexes below
        // tabs.count, so any entry past it is ignored.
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
        // With skipSaveState set, or no session store, nothing at all is written.
        if (skipSaveState || store == null) {
            return;
        }
        Rectangle bounds = shell.getBounds();
        // Written as x,y,width,height, the format that restoreState splits on commas.
        store.put("mainWindow.bounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
        store.put("mainWindow.maximized", String.valueOf(shell.getMaximized()));
        // The current control style is saved under the preferences key along with the window
        // state.
        store.put(StatePreferences.CONTROL_STYLE_KEY, ControlStyles.getInstance().getCurrentStyle().getName());
        saveTabs(store);
    }

    /**
     * The left side of the window; it can be collapsed so the content pane takes the whole width.
     */
    public class Navigator {
        /**
         * The navigator is collapsed exactly when the sash has a maximized control.
         */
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
        /**
         * One controller is created per window, and every view that reads it through getContext
         * shares it.
         */
        private final DocumentUpdateController documentUpdateController = new DocumentUpdateController();

        public DocumentUpdateController getDocumentUpdateController() {
            return documentUpdateController;
        }
    }
}
