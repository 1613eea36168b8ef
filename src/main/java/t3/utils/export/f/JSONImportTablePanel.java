/*
 * Lays out a toolbar with a Target Collection... button above a table of JSONImportTableEntry
 * rows, with one column each for file name, database and collection. Only the Database column is
 * edited in place. The button's listener and the editing support both receive this panel and reach
 * the table, the viewer and onChange through its package-visible fields.
 */
package t3.utils.export.f;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The JSON files of an import with their target database (edited in place) and collection (set for
 * the selected rows by Target Collection...).
 */
public class JSONImportTablePanel extends ToolbarPanel {

    final TableViewer tableViewer;
    final Table table;
    final Runnable onChange;

    public JSONImportTablePanel(Composite parent, List<JSONImportTableEntry> entries, Runnable onChange) {
        super(parent);
        this.onChange = onChange;
        ToolItem target = new ToolItem(toolBar, SWT.PUSH);
        target.setText("Target Collection...");
        target.addSelectionListener(new TargetCollectionSelectionListener(this));
        // MULTI lets several rows be selected, so one target collection can be set for all of
        // them.
        tableViewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Only the file name is shown; the full path stays in the entry.
        column("JSON file", 220, entry -> entry.getPath().getFileName().toString());
        column("Database", 140, JSONImportTableEntry::getDatabaseName).setEditingSupport(new DatabaseNameEditingSupport(this));
        column("Collection", 140, JSONImportTableEntry::getCollectionName);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        // The list is shown as given, so rows added to it later appear only after refresh.
        tableViewer.setInput(entries);
    }

    /**
     * Builds one column whose labels come from the given function, and returns the column so a
     * caller can add editing support.
     */
    private TableViewerColumn column(String title, int width, java.util.function.Function<JSONImportTableEntry, String> text) {
        TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((JSONImportTableEntry) element);
            }
        });
        return column;
    }

    /** shows the rows' targets again after they were changed elsewhere */
    public void refresh() {
        // Reads every row's labels from the entries again.
        tableViewer.refresh();
    }
}
