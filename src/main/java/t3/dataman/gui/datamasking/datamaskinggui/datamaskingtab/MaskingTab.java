/*
 * Builds a tab with a one-row table above a MaskingTabView for one collection of a database. The
 * table's only row is the view's model. Whenever the view fires SWT.Modify, which it does after
 * the model or its active flag changes, the table is refreshed so the masking column stays
 * current.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ConnectionInfo;
import t3.utils.widgets.tabs.BaseTab;

/**
 * The Data masking tab of a collection: a row naming the collection with its "N fields masked"
 * (dimmed while masking is off) above the masking view.
 */
public class MaskingTab extends BaseTab {

    /**
     * The table of the items being masked.
     */
    static class ResultsPanel {
        final TableViewer tableViewer;

        ResultsPanel(Composite parent, MaskingTab owner) {
            // SWT.SINGLE allows at most one selected row.
            tableViewer = new TableViewer(parent, SWT.BORDER | SWT.SINGLE);
            tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            tableViewer.getTable().setHeaderVisible(true);
            TableViewerColumn name = new TableViewerColumn(tableViewer, SWT.NONE);
            name.getColumn().setText("Collection");
            name.getColumn().setWidth(250);
            name.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return ((MaskableItem) element).getName();
                }
            });
            TableViewerColumn masked = new TableViewerColumn(tableViewer, SWT.NONE);
            masked.getColumn().setText("Masking");
            masked.getColumn().setWidth(200);
            // The masking column delegates to a styled provider, so parts of its text can carry
            // their own style.
            masked.setLabelProvider(new DelegatingStyledCellLabelProvider(new MaskingStyleProvider(owner)));
            // ArrayContentProvider turns the input array into rows, one per element, which is why
            // the model is wrapped in a one-element array.
            tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        }
    }

    final ResultsPanel resultsPanel;
    final MaskingTabView view;
    private final String title;

    public MaskingTab(Composite parent, ConnectionInfo connection, String database, String collection) {
        super(parent, SWT.NONE);
        // Built once from the constructor arguments, for example "Data masking: shop.users" for
        // database shop and collection users.
        this.title = "Data masking: " + database + "." + collection;
        setLayout(new GridLayout(1, false));
        // The panel is created first, so the single-column grid puts the table above the view.
        resultsPanel = new ResultsPanel(this, this);
        view = new MaskingTabView(this, connection, database, collection);
        view.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        resultsPanel.tableViewer.setInput(new MaskableItem[] {view.model});
        view.addListener(SWT.Modify, event -> {
            // The view can fire after the table is gone, for example when a background load ends
            // late, so a disposed table is skipped.
            if (!resultsPanel.tableViewer.getTable().isDisposed()) {
                resultsPanel.tableViewer.refresh();
            }
        });
    }

    public MaskingTabView getView() {
        return view;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
