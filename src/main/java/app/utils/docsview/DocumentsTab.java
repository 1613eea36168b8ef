/*
 * Builds a collection's documents tab from top to bottom: a query row of text fields with
 * completion and Run/Explain buttons, a toolbar, a CTabFolder whose "Result" tab holds a
 * StackLayout composite, and a status label. The DocumentController is created inside the results
 * composite and owns the tree. The top of the stack switches between the tree, a JSON text and a
 * table rebuilt on demand. getTableSelection, getJsonText, selectRows and showPage each answer by
 * which control is on top. Run, Enter in a field and the toolbar call into the controller, which
 * reads the fields through buildQuery and answers through showStatus, updateActions and the show
 * methods.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentNode;
import t3.dataman.gui.ContentPane;
import t3.dataman.gui.MainWindow;
import t3.utils.aggregate.fields.CompletionAssist;
import t3.utils.aggregate.fields.QueryOperator;
import t3.utils.connman.ConnectionInfo;
import t3.utils.explain.ui.ExplainView;
import t3.utils.explain.ui.TabType;
import t3.utils.format.IdFormatter;
import t3.utils.plan.Verbosity;
import t3.utils.json.JsonParseException;
import t3.dataman.gui.resources.ResourcesDialog;
import t3.dataman.gui.shared.query.SharedQueryRecord;
import t3.dataman.gui.target.TargetCollection;
import t3.utils.query.model.FindQuery;
import t3.utils.shortcuts.MenuBuilder;
import t3.utils.shortcuts.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;
import t3.utils.widgets.tabs.BaseTab;

/**
 * The documents tab of a collection: the query's fields (filter, projection, sort, skip, limit), the
 * results toolbar, the results (tree or JSON) and the status line with the count and the time.
 */
public class DocumentsTab extends BaseTab {

    private final String title;
    private final DocumentController controller;
    private final Text filter;
    private final Text projection;
    private final Text sort;
    private final Text skip;
    private final Text limit;
    private final Label status;
    private final CTabFolder resultsFolder;
    private final Composite results;
    private final Composite queryRow;
    private final StackLayout resultsLayout = new StackLayout();
    private final Text json;
    private final Button editButton;
    private final Button reloadButton;
    private final MenuBuilder<SelectionState> menu;
    private ExplainView explainView;
    private Table table;

    public DocumentsTab(Composite parent, ConnectionInfo connection, String database, String collection) {
        super(parent, SWT.NONE);
        // Used as the tab's caption through getTitle, as "database.collection".
        title = database + "." + collection;
        setLayout(new GridLayout(1, false));

        queryRow = new Composite(this, SWT.NONE);
        // Twelve cells make one row: five label and text pairs take 10, and the Run and Explain
        // buttons take the last 2.
        queryRow.setLayout(new GridLayout(12, false));
        queryRow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // The number is a width weight, not a column span. Filter gets a width hint of 270 and
        // Projection and Sort get 90, and all three grab extra space. Skip and Limit (0) stay 40
        // wide.
        filter = field(queryRow, "Filter", 3);
        projection = field(queryRow, "Projection", 1);
        sort = field(queryRow, "Sort", 1);
        skip = field(queryRow, "Skip", 0);
        limit = field(queryRow, "Limit", 0);
        CompletionAssist.installQueryField(filter, connection, database, collection, QueryOperator.Find);
        CompletionAssist.installQueryField(projection, connection, database, collection, QueryOperator.Projection);
        CompletionAssist.installQueryField(sort, connection, database, collection, QueryOperator.Sort);
        Button run = button(queryRow, "Run", null);
        Button explain = button(queryRow, "Explain", null);

        Composite toolbar = new Composite(this, SWT.NONE);
        // Eleven columns hold the eleven toolbar buttons below in one row.
        toolbar.setLayout(new GridLayout(11, false));
        resultsFolder = new CTabFolder(this, SWT.BORDER);
        resultsFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        results = new Composite(resultsFolder, SWT.NONE);
        results.setLayout(resultsLayout);
        CTabItem resultsItem = new CTabItem(resultsFolder, SWT.NONE);
        resultsItem.setText("Result");
        resultsItem.setControl(results);
        resultsFolder.setSelection(resultsItem);
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

        // The controller builds its tree inside results, so results must exist first.
        controller = new DocumentController(this, results, connection, database, collection,
                MainWindow.getInstance().getContext().getDocumentUpdateController());
        json = new Text(results, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        // The tree is shown first; the JSON text stays hidden underneath until showJson.
        resultsLayout.topControl = controller.getTreeController().getTreeViewer().getControl();

        // Refresh, Run and Enter in a query field all lead to controller.refreshQuery.
        button(toolbar, "Refresh", new RefreshQueryAdapter(this, controller));
        button(toolbar, "Insert", SelectionListener.widgetSelectedAdapter(e -> controller.insertDocument()));
        editButton = button(toolbar, "Edit document", new EditDocumentAdapter(controller));
        reloadButton = button(toolbar, "Reload document", new ReloadAdapter(controller));
        button(toolbar, "Copy field", new CopyFieldAdapter(controller));
        button(toolbar, "Update...", new UpdateDialogAdapter(controller));
        button(toolbar, "Tree", SelectionListener.widgetSelectedAdapter(e -> controller.enableTreeView()));
        button(toolbar, "JSON", SelectionListener.widgetSelectedAdapter(e -> controller.enableJsonView()));
        button(toolbar, "Save", new SaveAdapter(controller));
        // The field texts are read at click time, so the saved query is whatever the fields hold
        // then.
        button(toolbar, "Save query", SelectionListener.widgetSelectedAdapter(e -> ResourcesDialog.saveQuery(getShell(), new SharedQueryRecord(
                collection, new TargetCollection(database, collection), filter.getText(), projection.getText(), sort.getText(), skip.getText(), limit.getText()))));
        button(toolbar, "Open saved query", SelectionListener.widgetSelectedAdapter(e -> new ResourcesDialog(getShell(), connection).open()));

        run.addListener(SWT.Selection, e -> controller.refreshQuery());
        explain.addListener(SWT.Selection, e -> explain());
        for (Text text : new Text[] {filter, projection, sort, skip, limit}) {
            // DefaultSelection fires on Enter in a single-line Text, so Enter in any query field
            // runs the query.
            text.addListener(SWT.DefaultSelection, e -> controller.refreshQuery());
        }

        // The state supplier is read each time the menu is asked, so enablement follows the
        // current selection.
        menu = ViewMenuBuilder.createMenu(controller, controller.getTreeController()).withState(controller::getSelectionState);
        ShortcutBinder.bind(controller.getTreeController().getTreeViewer().getControl(), menu);
        createContextMenu(controller.getTreeController().getTreeViewer().getControl());
        addDisposeListener(e -> controller.dispose());
        // Sets the Edit and Reload buttons from the initial selection state.
        updateActions(controller.getSelectionState());
    }

    /** Opens a documents tab of the collection in the main window and runs its query. */
    public static DocumentsTab open(ConnectionInfo connection, String database, String collection, String filter) {
        return open(connection, database, collection, new String[] {filter});
    }

    /** Opens a documents tab of the saved query's collection and runs the query. */
    public static DocumentsTab open(ConnectionInfo connection, SharedQueryRecord query) {
        return open(connection, query.getTargetCollection().getDatabase(), query.getTargetCollection().getCollection(),
                new String[] {query.getFilter(), query.getProjection(), query.getSort(), query.getSkip(), query.getLimit()});
    }

    private static DocumentsTab open(ConnectionInfo connection, String database, String collection, String[] query) {
        ContentPane pane = MainWindow.getInstance().getContentPane();
        DocumentsTab tab = new DocumentsTab(pane.getFolder(), connection, database, collection);
        // The order matches the query arrays passed in: filter, projection, sort, skip, limit. A
        // null entry leaves its field empty, and a shorter array fills only the leading fields.
        Text[] fields = {tab.filter, tab.projection, tab.sort, tab.skip, tab.limit};
        for (int i = 0; i < query.length; i++) {
            if (query[i] != null) {
                fields[i].setText(query[i]);
            }
        }
        pane.addTab(tab);
        // The fields are filled and the tab added before the query runs, so buildQuery sees the
        // given texts.
        tab.controller.refreshQuery();
        return tab;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The row of the query's fields and buttons. */
    public Composite getQueryBar() {
        return queryRow;
    }

    public Composite getResults() {
        return results;
    }

    public DocumentController getController() {
        return controller;
    }

    private Text field(Composite parent, String label, int span) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, span > 0, false);
        // Weighted fields get a hint of 90 per weight unit; unweighted ones get a fixed 40.
        data.widthHint = span > 0 ? 90 * span : 40;
        text.setLayoutData(data);
        // The placeholder shows "{}" in the JSON fields and "0" in Skip and Limit, matching what
        // buildQuery uses for blanks.
        text.setMessage(span > 0 ? "{}" : "0");
        return text;
    }

    private Button button(Composite parent, String text, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        // Run and Explain are created with null and get their listeners later through addListener.
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        return button;
    }

    /** The menu of the tree or the table lists the actions of ViewMenuBuilder, each enabled by the selection. */
    private void createContextMenu(org.eclipse.swt.widgets.Control control) {
        Menu contextMenu = new Menu(control);
        // The menu is rebuilt on every show, so items and their enabled state follow the current
        // selection; the items from the last show are disposed first.
        contextMenu.addListener(SWT.Show, e -> {
            for (MenuItem item : contextMenu.getItems()) {
                item.dispose();
            }
            // an action bound more than once (one field or several) is one item, enabled when one binding is
            Map<ShortcutAction, List<MenuBuilder<SelectionState>.Entry>> byAction = new LinkedHashMap<>();
            for (MenuBuilder<SelectionState>.Entry entry : menu.getEntries()) {
                if (entry.getAction() != null) {
                    // LinkedHashMap keeps the actions in the order of their first entry.
                    byAction.computeIfAbsent(entry.getAction(), action -> new ArrayList<>()).add(entry);
                }
            }
            byAction.forEach((action, entries) -> {
                MenuItem item = new MenuItem(contextMenu, SWT.PUSH);
                item.setText(action.getDescription());
                ShortcutBinder.bind(item, action);
                item.setEnabled(entries.stream().anyMatch(MenuBuilder.Entry::isEnabled));
                // isEnabled is checked again at click time, and only the first enabled entry of
                // the action runs.
                item.addListener(SWT.Selection, event -> entries.stream().filter(MenuBuilder.Entry::isEnabled).findFirst().ifPresent(MenuBuilder.Entry::run));
            });
        });
        control.setMenu(contextMenu);
    }

    void updateActions(SelectionState state) {
        editButton.setEnabled(state.canEditDocument());
        reloadButton.setEnabled(state.canRefreshDocument());
    }

    /** The query of the fields; blank fields are left out. */
    FindQuery buildQuery(FindQuery query) throws JsonParseException {
        // Filter and projection are parsed together as extended JSON; a malformed text throws
        // JsonParseException to the caller.
        query.findExtendedJson(filter.getText(), projection.getText(), true);
        if (StringUtils.isNotBlank(sort.getText())) {
            query.sortJson(sort.getText());
        }
        query.withSkip(number(skip));
        return query.withLimit(number(limit));
    }

    private static int number(Text text) {
        // A blank field gives 0, and other text is trimmed and parsed, so "  25 " gives 25.
        // Non-numeric text throws NumberFormatException, which explain catches.
        return StringUtils.isBlank(text.getText()) ? 0 : Integer.parseInt(text.getText().trim());
    }

    void showStatus(String text, boolean error) {
        // A call that arrives after the label is disposed does nothing.
        if (!status.isDisposed()) {
            status.setText(text);
            // A null foreground restores the default colour after an error.
            status.setForeground(error ? getDisplay().getSystemColor(SWT.COLOR_RED) : null);
        }
    }

    public String getStatus() {
        return status.getText();
    }

    /** Shows the JSON text instead of the tree, or the tree again for null. */
    void showJson(String text) {
        // With null, the last JSON text is kept, but the tree is put back on top.
        if (text != null) {
            json.setText(text);
        }
        resultsLayout.topControl = text == null ? controller.getTreeController().getTreeViewer().getControl() : json;
        results.layout();
    }

    /** Shows the documents as a table, a row per document and a column per top-level field; a table rebuilt keeps the focus. */
    void showTable(List<?> documents) {
        // The focus is checked before disposing, since the old table loses it when disposed.
        boolean focused = table != null && table.isFocusControl();
        if (table != null) {
            table.dispose();
        }
        table = new Table(results, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.addListener(SWT.Selection, e -> controller.selectionChanged());
        ShortcutBinder.bind(table, menu);
        createContextMenu(table);
        // Columns are the union of the documents' top-level field names in first-seen order.
        // Documents {_id, a} and {_id, b, a} give the columns _id, a, b.
        List<String> names = new ArrayList<>();
        for (Object document : documents) {
            ((DocumentNode) document).getChildren().stream().map(DocumentNode::getName).filter(name -> !names.contains(name)).forEach(names::add);
        }
        names.forEach(name -> new TableColumn(table, SWT.LEFT).setText(name));
        IdFormatter formatter = new IdFormatter();
        for (Object document : documents) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(document);
            for (int i = 0; i < names.size(); i++) {
                // A document without the column's field gets an empty cell.
                DocumentNode field = ((DocumentNode) document).getChild(names.get(i));
                item.setText(i, field == null ? "" : formatter.format(field));
            }
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        resultsLayout.topControl = table;
        results.layout();
        if (focused) {
            table.setFocus();
        }
    }

    /** Selects the rows of the documents while the table is shown; false while it is not. */
    boolean selectRows(List<?> documents) {
        // Compares the stack's top control by identity, so a table that exists but is hidden also
        // returns false.
        if (resultsLayout.topControl != table) {
            return false;
        }
        for (int i = 0; i < table.getItemCount(); i++) {
            if (documents.contains(table.getItem(i).getData())) {
                // select adds to the current selection, and contains uses equals on the row data.
                table.select(i);
            }
        }
        // A selection made in code sends no SWT event, so the controller is notified directly.
        controller.selectionChanged();
        return true;
    }

    /** The page read again is shown in the table or the JSON text too, while it is shown. */
    void showPage() {
        // Re-enabling the view that is on top rebuilds it from the page just read; with the tree
        // on top nothing is done here.
        if (resultsLayout.topControl == table) {
            controller.enableTableView();
        } else if (resultsLayout.topControl == json) {
            controller.enableJsonView();
        }
    }

    /** The documents of the rows selected in the table while it is shown, else null. */
    List<Object> getTableSelection() {
        // Each selected row's data is the document object stored by showTable.
        return resultsLayout.topControl == table ? Arrays.stream(table.getSelection()).map(TableItem::getData).collect(Collectors.toList()) : null;
    }

    /** The JSON text while it is shown, else null. */
    String getJsonText() {
        return resultsLayout.topControl == json ? json.getText() : null;
    }

    /** Explains the query of the fields in the Explain tab beside the results. */
    private void explain() {
        FindQuery query;
        try {
            // Builds a new query from the current field texts; a bad JSON text or number stops
            // here with the message in red on the status line.
            query = buildQuery(FindQuery.forConnection(controller.connection, controller.database, controller.collection));
        } catch (JsonParseException | NumberFormatException e) {
            showStatus("Invalid query: " + e.getMessage(), true);
            return;
        }
        // The Explain tab is created on first use and reused afterwards.
        if (explainView == null) {
            CTabItem item = new CTabItem(resultsFolder, SWT.NONE);
            item.setText("Explain");
            explainView = new ExplainView(resultsFolder, TabType.RESULT_VIEW);
            item.setControl(explainView);
        }
        // Item 1 is the Explain tab, because the Result tab was added first as item 0.
        resultsFolder.setSelection(resultsFolder.getItem(1));
        explainView.explain(query, Verbosity.QUERY_PLANNER);
    }

    public ExplainView getExplainView() {
        return explainView;
    }
}
