/*
 * Reads tables, and views when asked, from the JDBC metadata of a SQL connection into a
 * single-selection list, with a parallel list of Table records in the same order. OK, a
 * double-click or Enter reads the selected index back through that parallel list into the result
 * of getSelectedTable, with null when nothing is selected. The schemas information_schema and
 * pg_catalog are skipped, so they appear in neither list.
 */
package t3.dataman.gui.v;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.sqlnosql.SqlNames;
import t3.sqlnosql.keys.SqlConnection;

/**
 * Lists the tables and views of a SQL connection (from its metadata) and lets the user pick one.
 */
public class TableChooserDialog extends Dialog {

    /** a table by catalog, schema and name */
    public static final class Table {
        private final String catalog;
        private final String schema;
        private final String name;

        Table(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        public String getCatalog() {
            return catalog;
        }

        public String getSchema() {
            return schema;
        }

        public String getName() {
            return name;
        }
    }

    private final SqlConnection connection;
    private final boolean viewsToo;
    /**
     * Same order and length as the SWT list's items, so a list index picks its Table; both get
     * their entries in the same loop step.
     */
    private final List<Table> tables = new ArrayList<>();
    /**
     * Default prompt unless setPrompt is called before open.
     */
    private String prompt = "Select a table";
    private org.eclipse.swt.widgets.List list;
    /**
     * Null until OK, and after an OK with no row chosen.
     */
    private Table selected;

    public TableChooserDialog(Shell shell, SqlConnection connection, boolean viewsToo) {
        super(shell);
        this.connection = connection;
        this.viewsToo = viewsToo;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Table getSelectedTable() {
        return selected;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Tables of " + connection.getConnectionInfo().toDisplayString(false));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText(prompt);
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 240;
        data.widthHint = 360;
        list.setLayoutData(data);
        try {
            DatabaseMetaData meta = connection.getJdbcConnection().getMetaData();
            // Type filter for getTables: only TABLE, or TABLE and VIEW when viewsToo is set.
            String[] types = viewsToo ? new String[] {"TABLE", "VIEW"} : new String[] {"TABLE"};
            // The connection's current catalog, a null schema pattern for any schema, and % for
            // every table name; try-with-resources closes the result set even when reading fails.
            try (ResultSet rows = meta.getTables(connection.getJdbcConnection().getCatalog(), null, "%", types)) {
                while (rows.next()) {
                    String schema = rows.getString("TABLE_SCHEM");
                    // Skipped in any letter case, e.g. INFORMATION_SCHEMA too.
                    if ("information_schema".equalsIgnoreCase(schema) || "pg_catalog".equalsIgnoreCase(schema)) {
                        continue;
                    }
                    Table table = new Table(rows.getString("TABLE_CAT"), schema, rows.getString("TABLE_NAME"));
                    tables.add(table);
                    // The label comes from SqlNames.qualifier with schema and name; the catalog is
                    // kept only in the Table.
                    list.add(SqlNames.qualifier(schema, table.getName()));
                }
            }
        } catch (SQLException e) {
            // A metadata failure shows the message and keeps whatever rows were read before it;
            // the dialog still opens.
            MessageDialog.openError(getParentShell(), "Tables", e.getMessage());
        }
        // DefaultSelection is a double-click or Enter on a row, which confirms at once like OK.
        list.addListener(SWT.DefaultSelection, event -> okPressed());
        return area;
    }

    @Override
    protected void okPressed() {
        int index = list.getSelectionIndex();
        // getSelectionIndex is -1 with nothing chosen, which maps to null; the dialog still
        // closes.
        selected = index < 0 ? null : tables.get(index);
        super.okPressed();
    }
}
