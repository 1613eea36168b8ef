/*
 * Shows a list of DatabaseNode roots as a one-column tree with their collections as children, and
 * lets names be edited in that column through NameEditingSupport, which receives this panel.
 * setNodes replaces the input and opens every level. Listeners registered with
 * addNodeChangeListener are kept in a package-visible list.
 */
package t3.utils.export.f;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The import targets as a tree of databases and their collections; a name is changed in place
 * (a blank name restores the original one).
 */
public class ImportTreePanel extends Composite {

    final TreeViewer viewer;
    final List<NodeChangeListener> listeners = new ArrayList<>();

    public ImportTreePanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTree().setHeaderVisible(true);
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText("Target (database > collection)");
        column.getColumn().setWidth(300);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ImportNode node = (ImportNode) element;
                // A renamed node shows its new name followed by the original one, e.g. orders
                // (was Orders); the comparison is case-sensitive.
                return node.getName().equals(node.getOriginalName()) ? node.getName() : node.getName() + "  (was " + node.getOriginalName() + ")";
            }
        });
        column.setEditingSupport(new NameEditingSupport(this));
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The input must be the List given to setNodes, and its elements become the
                // top-level rows.
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                // Collections are leaves, so only a DatabaseNode returns children.
                return element instanceof DatabaseNode ? ((DatabaseNode) element).getCollections().toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                // Collections report their DatabaseNode and databases report null, which marks
                // them as top-level.
                return ((ImportNode) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                // A database without collections shows no expand arrow.
                return element instanceof DatabaseNode && !((DatabaseNode) element).getCollections().isEmpty();
            }
        });
    }

    public void setNodes(List<DatabaseNode> databases) {
        viewer.setInput(databases);
        // Expanding after the input is set shows every collection at once.
        viewer.expandAll();
    }

    public void addNodeChangeListener(NodeChangeListener listener) {
        listeners.add(listener);
    }
}
