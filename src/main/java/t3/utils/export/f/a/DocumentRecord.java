/*
 * Builds the SQL import tab and drives it. The user connects to a SQL database and picks a table,
 * whose columns fill the field table, and may embed child tables. The choices are kept in the
 * shared SqlImportTab state (url, user, catalog, schema, table, target), so a later connect
 * restores them. Each change to the included fields or to the child tables rebuilds the mappings
 * and then calls updatePreview, which reads five rows on a worker thread. runImport checks the
 * target name and builds the same source through a connection provider. It may wrap the exporter
 * for masking and then hands the task to TransferJobs.
 */
package t3.utils.export.f.a;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.docsview.TaskType;
import app.utils.document.FieldType;
import app.utils.document.InvalidFieldNameException;
import t3.dataman.gui.MainWindow;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskableItem;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDialog;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingListenerFactory;
import t3.settings.AppSettings;
import t3.sqlnosql.SqlMapper;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.connection.SqlConnectionProvider;
import t3.sqlnosql.keys.SqlConnection;
import t3.sqlnosql.schema.SqlType2;
import t3.utils.NameValidator;
import t3.utils.NamedThread;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionUnavailableException;
import t3.utils.dataio.task.DataTransferTask;
import t3.utils.datasource.SqlSource;
import t3.utils.doctransfer.OperationType;
import t3.utils.doctransfer.TransferJobs;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.export.output.CollectionExporter;
import t3.utils.export.output.DocumentBuffer;
import t3.utils.export.output.DocumentExporter;
import t3.utils.tree.CollectionItem;
import t3.utils.tree.ConnectionItem;
import t3.utils.tree.DatabaseItem;

/**
 * The SQL Import tab: a SQL connection (JDBC URL, user, password), its source table, the table's
 * columns with the fields they become (included, name, type), child tables embedded as arrays of
 * their rows, a JSON preview of the first rows, and the import into a collection of a MongoDB
 * connection, run as a task.
 */
public class DocumentRecord extends t3.utils.an.StateRegistry {

    /** what is imported: the source table, all columns or the chosen ones, and its data masking */
    final class ImportSettings {
        /**
         * Catalog and schema are stored as the table chooser gave them, and either may be null.
         * When a schema is set, it is the name that qualifies the table; otherwise the catalog is
         * used.
         */
        String catalog;
        String schema;
        String table;
        private final MaskableItem maskableItem = new MaskableItem("SQL import");

        String getSourceTable() {
            return table;
        }

        ImportSettings getDataMaskingSettings() {
            return this;
        }

        MaskableItem getMaskableItem() {
            return maskableItem;
        }

        ImportSettings getOptions() {
            return this;
        }

        /**
         * Checks or unchecks every column at once, in both the field models and the viewer.
         * Mappings and the preview are not rebuilt here.
         */
        void setSelected(boolean selected) {
            fields.forEach(field -> field.setIncluded(selected));
            ((CheckboxTableViewer) fieldsViewer).setAllChecked(selected);
        }
    }

    /** the JSON preview of the first rows, or the error that the preview met */
    static final class PreviewPanel extends Composite {
        private final Text text;

        PreviewPanel(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new org.eclipse.swt.layout.FillLayout());
            text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        }

        /** Loading shows its text; loading ended takes that text away, and keeps a preview or an error shown already. */
        void setLoading(boolean loading) {
            if (loading) {
                text.setText("Loading preview...");
            } else if (text.getText().equals("Loading preview...")) {
                text.setText("");
            }
        }

        void clear() {
            text.setText("");
        }

        void setPreviews(List<String> previews) {
            text.setText(String.join("\n", previews));
        }

        void setErrorMessage(String message) {
            text.setText(message == null ? "" : message);
        }
    }

    private final SqlImportTab state;
    /**
     * The open source connection. It is null until selectConnection succeeds and becomes null
     * again after clearConnection; previews lock on it while they read.
     */
    SqlConnection connection;
    /**
     * Used only by runImport, which builds a connection provider from it. It is never written to
     * the tab state.
     */
    private String password;
    final ImportSettings importSettings = new ImportSettings();
    final Map<String, String> fieldErrors = new HashMap<>();
    final PreviewPanel previewPanel;
    final TableViewer fieldsViewer;
    /**
     * Holds one FieldDefinition per column of the source table, in the order getColumns returned
     * them. The viewer's input hands out this live list.
     */
    private final List<FieldDefinition> fields = new ArrayList<>();
    /**
     * Holds only the included fields and is rebuilt from fields by updateFieldMappings. When it is
     * empty there is nothing to preview.
     */
    private final List<FieldItemMapper> mappings = new ArrayList<>();
    private final TableChooserCallbacks tableChooser = new TableChooserCallbacks(this);
    private final NavigationCallbacks navigation = new NavigationCallbacks(this);
    private final Text connectionField;
    private final Text tableField;
    private final Text targetField;
    /**
     * Chosen once, here, by targetConnection. A later change of the navigator selection does not
     * move the import.
     */
    private final ConnectionInfo target;
    /** embedded child tables: the dataset, the join's parent and child column, the field */
    private final List<Object[]> children = new ArrayList<>();
    private final Label embedded;

    public DocumentRecord(SqlImportTab state, t3.utils.an.StateParams params) {
        super(params.getParent(), SWT.NONE);
        this.state = state;
        // Three columns, because every field() call makes a label, a text and a button, so each
        // call fills exactly one row.
        setLayout(new GridLayout(3, false));
        connectionField = field("SQL connection:", "Connect...", () -> navigation.onSelectConnection());
        connectionField.addMouseListener(new SecondaryDoubleClickListener(this));
        tableField = field("Source table:", "Choose...", null);
        tableField.addMouseListener(new SourceDoubleClickListener(this));
        ((Button) getChildren()[getChildren().length - 1]).addSelectionListener(new ActivateSelectionListener(this));
        target = targetConnection();
        targetField = field("Target collection (database.collection) on " + (target == null ? "no connection" : target.getName()) + ":", "Import", this::runImport);
        // Restores the target typed last time. The modify listener below writes every edit back to
        // the state.
        targetField.setText(String.valueOf(state.getValue("target") == null ? "" : state.getValue("target")));
        targetField.addListener(SWT.Modify, event -> state.setValue("target", targetField.getText()));

        // The all, masking and embed buttons fill one three-column row. The label below spans a
        // whole row and lists the embedded child tables.
        Button all = new Button(this, SWT.CHECK);
        all.setText("Import all columns");
        all.setSelection(true);
        all.addSelectionListener(new SelectionToggleListener(this, all));
        Button masking = new Button(this, SWT.PUSH);
        masking.setText("Data masking");
        masking.addSelectionListener(new DataMaskingSelectionListener(this));
        Button embed = new Button(this, SWT.PUSH);
        embed.setText("Embed child table...");
        embed.addListener(SWT.Selection, event -> embedChildTable());
        embedded = new Label(this, SWT.NONE);
        embedded.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION);
        fieldsViewer = viewer;
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        ColumnViewerToolTipSupport.enableFor(viewer);
        column("Column", 160, new PrimaryKeyLabelProvider());
        column("SQL type", 110, new SqlTypeLabelProvider());
        column("Field name", 160, new ErrorHighlightLabelProvider(this)).setEditingSupport(new AliasEditingSupport(this, viewer));
        column("Field type", 130, new FieldTypeLabelProvider()).setEditingSupport(new FieldTypeEditingSupport(this, viewer));
        viewer.setContentProvider(new ItemContentProvider());
        // Check marks are read from each field's included flag, so a refresh() after a model
        // change redraws them.
        viewer.setCheckStateProvider(new org.eclipse.jface.viewers.ICheckStateProvider() {
            public boolean isChecked(Object element) {
                return ((FieldItem) element).isIncluded();
            }

            public boolean isGrayed(Object element) {
                return false;
            }
        });
        // A click updates the field model first, then rebuilds the mappings from it, then previews
        // with the new mappings.
        viewer.addCheckStateListener(event -> {
            ((FieldDefinition) event.getElement()).setIncluded(event.getChecked());
            updateFieldMappings();
            updatePreview();
        });
        // The input returns the live fields list, so setSourceTable and clearSourceTable only need
        // refresh() and never a new input.
        viewer.setInput((ItemSource) () -> fields);

        previewPanel = new PreviewPanel(this);
        GridData preview = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        preview.heightHint = 160;
        previewPanel.setLayoutData(preview);
        // Shows "user @ url" of the last connection from the state, as a reminder only; no
        // connection is open yet.
        connectionField.setText(String.valueOf(state.getValue("url") == null ? "" : state.getValue("user") + " @ " + state.getValue("url")));
        // Closes the SQL connection when the tab goes away.
        addDisposeListener(event -> clearConnection());
    }

    private Text field(String label, String button, Runnable action) {
        new Label(this, SWT.NONE).setText(label);
        // Only the target row, whose button is Import, is editable. The connection and table rows
        // are filled through dialogs.
        Text text = new Text(this, SWT.BORDER | ("Import".equals(button) ? SWT.NONE : SWT.READ_ONLY));
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button push = new Button(this, SWT.PUSH);
        push.setText(button);
        // A null action adds no listener; the table row gets its listener in the constructor
        // instead.
        if (action != null) {
            push.addListener(SWT.Selection, event -> action.run());
        }
        return text;
    }

    private TableViewerColumn column(String title, int width, ColumnLabelProvider labels) {
        TableViewerColumn column = new TableViewerColumn(fieldsViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(labels);
        return column;
    }

    /** the connection selected in the navigator, else the first one */
    private static ConnectionInfo targetConnection() {
        MainWindow window = MainWindow.getInstance();
        // Returns null when there is no main window or no connection. runImport reports that case
        // as "Connect to a MongoDB server first."
        if (window == null || window.getConnections() == null || window.getConnections().getConnections().isEmpty()) {
            return null;
        }
        // A collection, database or connection node each lead to their connection. Any other
        // selection, or none, falls back to the first connection.
        Object selected = window.getConnectionTree().getSelection().getFirstElement();
        if (selected instanceof CollectionItem) return ((CollectionItem) selected).getConnection();
        if (selected instanceof DatabaseItem) return ((DatabaseItem) selected).getConnection();
        if (selected instanceof ConnectionItem) return ((ConnectionItem) selected).getConnection();
        return window.getConnections().getConnections().get(0);
    }

    @Override
    public String getTitle() {
        return "SQL Import";
    }

    void activateSelection() {
        tableChooser.chooseTable();
    }

    void activateSecondarySelection() {
        navigation.onSelectConnection();
    }

    /** Asks for the JDBC URL, user and password of the source database and connects. */
    void selectConnection() {
        String url = ask("JDBC URL (e.g. jdbc:mariadb://127.0.0.1:3306/db or jdbc:postgresql://127.0.0.1:5432/db):", state.getValue("url"), false);
        // The prompts are chained: cancelling any of them makes the later ones null, and the
        // method returns before the old connection is closed.
        String user = url == null ? null : ask("User:", state.getValue("user"), false);
        // The password prompt starts empty every time, because the password is never saved in the
        // state.
        String secret = user == null ? null : ask("Password:", "", true);
        if (secret == null) {
            return;
        }
        // The old connection and table are dropped only once all three answers are in. If open
        // then fails, connection stays null.
        clearConnection();
        try {
            connection = SqlConnection.open(new SqlConnectionInfo(url, user), secret);
            // url and user are stored only after the connection has opened, so a failing URL is
            // not remembered.
            password = secret;
            state.setValue("url", url);
            state.setValue("user", user);
            connectionField.setText(connection.getConnectionInfo().toDisplayString(true));
            // A table chosen before is read again from the state and previewed.
            if (state.getValue("table") != null) {
                setSourceTable((String) state.getValue("catalog"), (String) state.getValue("schema"), (String) state.getValue("table"));
                updatePreview();
            }
        } catch (ConnectionUnavailableException e) {
            MessageDialog.openError(getShell(), "SQL Import", e.getMessage());
        }
    }

    private String ask(String message, Object initial, boolean hidden) {
        InputDialog dialog = new InputDialog(getShell(), "SQL connection", message, initial == null ? "" : initial.toString(), null) {
            @Override
            protected int getInputTextStyle() {
                // Adds SWT.PASSWORD, which masks the input, only when hidden is set, that is, for
                // the password prompt.
                return super.getInputTextStyle() | (hidden ? SWT.PASSWORD : SWT.NONE);
            }
        };
        // Cancel gives null, which the callers treat as an abort.
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }

    void clearConnection() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        // On dispose the field may already be gone; in that case the table widgets are not cleared
        // either.
        if (!connectionField.isDisposed()) {
            connectionField.setText("");
            clearSourceTable();
        }
    }

    /** Reads the table's columns and primary key; each column becomes a field of its own name. */
    void setSourceTable(String catalog, String schema, String table) {
        importSettings.catalog = catalog;
        importSettings.schema = schema;
        importSettings.table = table;
        state.setValue("catalog", catalog);
        state.setValue("schema", schema);
        state.setValue("table", table);
        // Old fields are cleared first, so an SQLException below leaves only the columns read so
        // far.
        fields.clear();
        try {
            DatabaseMetaData meta = connection.getJdbcConnection().getMetaData();
            // Collects the primary key column names, which are looked up by name as each column's
            // field is built below.
            Set<String> keys = new TreeSet<>();
            try (ResultSet rows = meta.getPrimaryKeys(catalog, schema, table)) {
                while (rows.next()) {
                    keys.add(rows.getString("COLUMN_NAME"));
                }
            }
            // The pattern % matches every column. Each column becomes an included field whose
            // target name is the column name and whose type is UNDEFINED; for example, key column
            // id gives the key field id -> id.
            try (ResultSet rows = meta.getColumns(catalog, schema, table, "%")) {
                while (rows.next()) {
                    String name = rows.getString("COLUMN_NAME");
                    fields.add(new FieldDefinition(true, keys.contains(name), name, SqlType2.fromJdbc(rows.getInt("DATA_TYPE")), name, FieldType.UNDEFINED));
                }
            }
        } catch (SQLException e) {
            MessageDialog.openError(getShell(), "SQL Import", e.getMessage());
        }
        // The schema qualifies the displayed table when the driver reports one; otherwise the
        // catalog does.
        tableField.setText(t3.sqlnosql.SqlNames.qualifier(schema != null ? schema : catalog, table));
        // Drops the field schema of the previous table, so openDataMasking reports that there is
        // nothing to mask until a new schema is set.
        importSettings.getMaskableItem().setFieldSchema(null);
        updateFieldMappings();
        fieldsViewer.refresh();
    }

    void clearSourceTable() {
        // Child tables are dropped too, because their joins name columns of the old table.
        importSettings.table = null;
        fields.clear();
        mappings.clear();
        tableField.setText("");
        children.clear();
        embedded.setText("");
        fieldsViewer.refresh();
        previewPanel.clear();
    }

    void updateFieldMappings() {
        mappings.clear();
        // Keeps the order of fields. Unchecked fields get no mapping, so they appear in neither
        // the preview nor the import.
        fields.stream().filter(FieldDefinition::isIncluded).forEach(field -> mappings.add(new FieldItemMapper(this, field)));
        fieldsViewer.refresh();
    }

    /** Embeds the rows of a child table, joined on a column of each table, as an array field. */
    private void embedChildTable() {
        // A child table needs a base table to join to.
        if (connection == null || importSettings.table == null) {
            MessageDialog.openError(getShell(), "SQL Import", "Please select a source table first");
            return;
        }
        t3.dataman.gui.v.TableChooserDialog chooser = new t3.dataman.gui.v.TableChooserDialog(getShell(), connection, false);
        chooser.setPrompt("Select the child table to embed");
        if (chooser.open() != Window.OK || chooser.getSelectedTable() == null) {
            return;
        }
        t3.dataman.gui.v.TableChooserDialog.Table child = chooser.getSelectedTable();
        // The default offers a join such as "id = orders_id" for the table orders.
        String join = ask("Join on (column of " + importSettings.table + " = column of " + child.getName() + "):", "id = " + importSettings.table + "_id", false);
        // Cancel gives an empty array. That, and any answer without exactly one "=", ends here
        // silently; "id = orders_id" splits into "id " and " orders_id", which are trimmed below.
        String[] columns = join == null ? new String[0] : join.split("=");
        if (columns.length != 2) {
            return;
        }
        // Child aliases are c0, c1 and so on by position, so they differ from each other and from
        // the base alias t.
        t3.utils.querymodel.TableDataset dataset = new t3.utils.querymodel.TableDataset("c" + children.size(), child.getCatalog(), child.getSchema(), child.getName());
        try {
            // All columns of the child table are read now and embedded; none can be left out.
            List<String> names = new ArrayList<>(new t3.utils.querymodel.MetadataProvider(connection).getColumnNames(dataset));
            // Array layout: 0 dataset, 1 parent column, 2 child column, 3 child table name (used
            // as the field name), 4 column names. model() reads the entries by these indexes.
            children.add(new Object[] {dataset, columns[0].trim(), columns[1].trim(), child.getName(), names});
        } catch (SQLException e) {
            MessageDialog.openError(getShell(), "SQL Import", e.getMessage());
            // A failed column lookup adds no child.
            return;
        }
        embedded.setText("Embedded: " + children.stream().map(c -> c[3] + " (" + c[1] + " = " + c[2] + ")").collect(java.util.stream.Collectors.joining(", ")));
        updatePreview();
    }

    /** the documents of the chosen fields of each row, with the rows of each child table as an array */
    private t3.utils.querymodel.QueryModel model() {
        // The base table gets alias t, which every mapped ColumnNode and every child join refers
        // to.
        t3.utils.querymodel.TableDataset base = new t3.utils.querymodel.TableDataset("t", importSettings.catalog, importSettings.schema, importSettings.table);
        t3.utils.querymodel.NodeGroup document = new t3.utils.querymodel.NodeGroup();
        // Each included field reads its source column of t and is stored under its target name and
        // target type.
        mappings.forEach(m -> document.add(m.getTargetField(), new t3.utils.querymodel.ColumnNode("t", m.getSourceColumn(), m.getTargetType())));
        for (Object[] child : children) {
            t3.utils.querymodel.TableDataset dataset = (t3.utils.querymodel.TableDataset) child[0];
            t3.utils.querymodel.NodeGroup row = new t3.utils.querymodel.NodeGroup();
            ((List<String>) child[4]).forEach(column -> row.add(column, new t3.utils.querymodel.ColumnNode(dataset.getName(), column, FieldType.UNDEFINED)));
            // The child rows go under the child table's name and are joined where the parent
            // column of t equals the child column.
            document.add((String) child[3], new t3.utils.querymodel.JoinNode(new t3.utils.querymodel.Join("t", dataset,
                    List.of(new t3.utils.querymodel.ColumnPair((String) child[1], (String) child[2]))), row));
        }
        // The root join has no parent alias and no column pairs; it only names the base table.
        return new t3.utils.querymodel.QueryModel(new t3.utils.querymodel.RootNode(new t3.utils.querymodel.Join(null, base, List.of()), document));
    }

    /**
     * runImport passes a provider and -1; updatePreview passes null and 5, so the preview reads
     * through the open connection with that row count.
     */
    private t3.utils.datasource.ExportSource source(SqlConnectionProvider provider, int rows) {
        // With child tables, the query model drives a cursor; otherwise a plain table source reads
        // the mapped columns.
        if (!children.isEmpty()) {
            return provider != null ? new t3.utils.al.resultdoc.SqlQueryCursor(provider, model(), new SqlMapper(false, true))
                    : new t3.utils.al.resultdoc.SqlQueryCursor(connection, model(), new SqlMapper(false, true), rows, t3.utils.al.resultdoc.SqlQueryCursor.NO_LIMIT);
        }
        String qualifier = importSettings.schema != null ? importSettings.schema : importSettings.catalog;
        // mappings is copied, so a later clear by updateFieldMappings does not change the list
        // that a running task holds.
        return provider != null
                ? new SqlSource(provider, qualifier, importSettings.table, importSettings.table, new ArrayList<>(mappings), new SqlMapper(false, true))
                : new SqlSource(connection, qualifier, importSettings.table, importSettings.table, new ArrayList<>(mappings), new SqlMapper(false, true), rows);
    }

    /** Reads the first rows as documents on a worker thread; PreviewListener shows them. */
    void updatePreview() {
        // Nothing can be shown without a connection, a table and at least one included field.
        if (connection == null || importSettings.table == null || mappings.isEmpty()) {
            previewPanel.clear();
            return;
        }
        previewPanel.setLoading(true);
        DocumentBuffer buffer = new DocumentBuffer();
        PreviewListener listener = new PreviewListener(this, buffer);
        DataTransferTask preview;
        try {
            // Reads five rows into the buffer; the listener receives the task's events.
            preview = new DataTransferTask(source(null, 5), buffer, listener);
        } catch (InvalidFieldNameException e) {
            // the query model's field names are checked as the source is made, here on the UI thread
            listener.onError(null, e);
            return;
        }
        // Captures the connection now, so the worker locks the connection the task was built on
        // even if selectConnection replaces the field meanwhile. Previews on that connection run
        // one at a time.
        SqlConnection shared = connection;
        new NamedThread(() -> {
            synchronized (shared) {
                preview.run();
            }
        }, "SQL import preview").start();
    }

    /** Opens the field tree of the table's schema (set after a preview), whose rules the import masks with. */
    void openDataMasking() {
        MaskableItem item = importSettings.getMaskableItem();
        if (item.getFieldSchema() == null) {
            MessageDialog.openInformation(getShell(), "SQL Import - Data Masking", "The preview has no rows whose fields could be masked.");
        } else {
            MaskingDialog.open(getShell(), "SQL Import - Data Masking", item.getFieldSchema());
        }
    }

    private void runImport() {
        // Splits at the first dot only: "shop.orders.archive" gives database shop and collection
        // orders.archive, while "shop" alone gives one part.
        String[] names = targetField.getText().trim().split("\\.", 2);
        // Checks run in this order: target connection, source table, name shape, then the
        // validators' messages. An empty result means every check passed.
        String error = target == null ? "Connect to a MongoDB server first." : connection == null || importSettings.table == null ? "Select a source table first."
                : names.length < 2 ? "Name the target as database.collection."
                : String.join("\n", NameValidator.validateDatabaseName(names[0])) + String.join("\n", NameValidator.validateCollectionName(names[1]));
        if (!error.isEmpty()) {
            MessageDialog.openError(getShell(), "SQL Import", error);
            return;
        }
        // Joins are checked against the database metadata first, so a wrong column name is
        // reported here rather than during the task.
        if (!children.isEmpty()) {
            t3.utils.validation.ErrorReport report = new t3.utils.validation.MetadataValidator(new t3.utils.querymodel.MetadataProvider(connection)).validate(model());
            if (report.hasIssues()) {
                MessageDialog.openError(getShell(), "SQL Import", report.getIssues().stream().map(Object::toString).collect(java.util.stream.Collectors.joining("\n")));
                return;
            }
        }
        DocumentExporter exporter = new CollectionExporter(target, names[0], names[1], FieldNameLabelProvider.INSERT);
        MaskableItem masking = importSettings.getMaskableItem();
        // Masking applies only when it is switched on for this import, allowed in the settings,
        // and a field schema exists, which a preview must have set.
        if (masking.isActive() && AppSettings.isMaskingEnabled() && masking.getFieldSchema() != null) {
            exporter = MaskingListenerFactory.create(exporter, masking.getFieldSchema().getRules(), null).configure().build();
        }
        DataTransferTask transfer;
        try {
            // The import gets a connection provider built from the connection info and the stored
            // password, not the open connection that previews lock on.
            transfer = new DataTransferTask(source(new SqlConnectionProvider(connection.getConnectionInfo(), password), -1), exporter);
        } catch (InvalidFieldNameException e) {
            MessageDialog.openError(getShell(), "SQL Import", e.toString());
            return;
        }
        TransferJobs.run("SQL import " + tableField.getText() + " into " + targetField.getText().trim(), TaskType.SQL_IMPORT, OperationType.IMPORT, transfer);
    }
}
