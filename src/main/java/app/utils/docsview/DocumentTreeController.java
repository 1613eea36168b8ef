/*
 * Shows documents as a multi-select JFace tree with Key, Value and Type columns, and turns
 * in-place edits into server writes. The inner ContentProvider takes a List of rows as input and
 * walks each DocumentNode's children. The labels come from the column helper, which casts every
 * element to DocumentNode. The editing supports call updateValue or renameField. Both methods skip
 * unchanged input and pass an update filtered on the document's _id to
 * DocumentController.writeToDocument. Changes that rebuild many rows go through runAction, so the
 * tree is not repainted while they run.
 */
package app.utils.docsview;

import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.capture.core.CaptureFlags;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.FieldRules;
import t3.utils.docsview.editors.FieldEditingSupport;
import t3.utils.docsview.editors.NameEditingSupport;
import t3.utils.format.IdFormatter;

/**
 * The tree of the documents tab: one row per document, its fields below it, with Key, Value and
 * Type columns. Values and names are edited in place; each edit is written to the document on the
 * server ($set, $rename) and the document is then read again.
 */
public class DocumentTreeController {

    /** The type a path holds in the documents shown. */
    public interface Schema {
        FieldType typeOf(String path);
    }

    /** How the tree behaves. */
    public static class Options {
        /**
         * Starts enabled. autoResizeColumns does not read this flag itself.
         */
        private boolean autoResize = true;

        public boolean isAutoResizeEnabled() {
            return autoResize;
        }

        public void setAutoResizeEnabled(boolean autoResize) {
            this.autoResize = autoResize;
        }
    }

    final TreeViewer treeViewer;
    final Options options = new Options();
    private final DocumentController controller;
    private final IdFormatter formatter = new IdFormatter();
    /**
     * One CaptureFlags instance for the whole tree, handed to the editing supports through
     * getEditorContext.
     */
    private final CaptureFlags editorContext = new CaptureFlags();

    public DocumentTreeController(Composite parent, DocumentController controller) {
        this.controller = controller;
        // SWT.MULTI lets several rows be selected, and expand and collapse act on every selected
        // row.
        treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        Tree tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        treeViewer.setContentProvider(new ContentProvider());
        // The Key column shows the node's name, and NameEditingSupport edits it; renames arrive at
        // renameField.
        column("Key", 220, node -> node.getName()).setEditingSupport(new NameEditingSupport(this));
        // LoadMoreNode rows leave Value and Type blank, so only their Key text shows.
        column("Value", 320, node -> node instanceof LoadMoreNode ? "" : formatter.format(node))
                .setEditingSupport(new FieldEditingSupport(this, new FieldRules()));
        column("Type", 120, node -> node instanceof LoadMoreNode ? "" : node.getType().getDescription());
        treeViewer.addDoubleClickListener(new DoubleClickHandler(this));
    }

    /**
     * The label provider casts every element to DocumentNode, so the viewer's input and children
     * must hold only DocumentNode instances or labelling throws ClassCastException.
     */
    private TreeViewerColumn column(String title, int width, java.util.function.Function<DocumentNode, String> text) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((DocumentNode) element);
            }
        });
        return column;
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public void setInput(List<DocumentNode> rows) {
        // Setting the input rebuilds every item, so it runs inside runAction to avoid repainting
        // row by row.
        runAction(() -> treeViewer.setInput(rows));
    }

    public Schema getSchema() {
        // The lambda calls controller.getResults() on each lookup, so a Schema that is kept
        // answers from the current results, not from those present when getSchema was called.
        return path -> controller.getResults().dominantType(path);
    }

    public CaptureFlags getEditorContext() {
        return editorContext;
    }

    public boolean isReadOnly() {
        return controller.isReadOnly();
    }

    /** Runs a change of the tree with drawing held until it is done. */
    public void runAction(Runnable action) {
        Tree tree = treeViewer.getTree();
        // Redraw is switched off for the duration of the action so intermediate states are never
        // painted.
        tree.setRedraw(false);
        try {
            action.run();
        } finally {
            // The finally block turns redraw back on even when the action throws; without it the
            // tree would stay frozen.
            tree.setRedraw(true);
        }
    }

    public void updateExpandedState(DocumentNode node, boolean expanded) {
        node.setExpanded(expanded);
    }

    public void onNodeExpanded(DocumentNode node) {
        updateExpandedState(node, true);
    }

    public void autoResizeColumns() {
        for (TreeColumn column : treeViewer.getTree().getColumns()) {
            int width = column.getWidth();
            // pack sizes the column to its content. The width kept is the larger of the old and
            // the packed width, capped at 600. A 220 column that packs to 450 becomes 450, one
            // that packs to 900 becomes 600, and one that packs to 100 stays 220. Columns only
            // grow here.
            column.pack();
            column.setWidth(Math.min(Math.max(width, column.getWidth()), 600));
        }
    }

    public void selectAll() {
        treeViewer.getTree().selectAll();
        // A selection made in code sends no SWT selection event, so the controller is told
        // directly.
        controller.selectionChanged();
    }

    public void expand(boolean recursive) {
        for (Object node : treeViewer.getStructuredSelection().toList()) {
            // ALL_LEVELS opens the whole subtree, and 1 opens one level.
            treeViewer.expandToLevel(node, recursive ? TreeViewer.ALL_LEVELS : 1);
            // Only the selected node's expanded flag is recorded, not the flags of descendants
            // opened by a recursive expand.
            updateExpandedState((DocumentNode) node, true);
        }
    }

    public void collapse(boolean recursive) {
        for (Object node : treeViewer.getStructuredSelection().toList()) {
            treeViewer.collapseToLevel(node, recursive ? TreeViewer.ALL_LEVELS : 1);
            updateExpandedState((DocumentNode) node, false);
        }
    }

    public void navigateToFirstRow() {
        navigateTo(0);
    }

    public void navigateToLastRow() {
        // On an empty tree the index is -1, which navigateTo's bounds check ignores. Only
        // top-level rows count here.
        navigateTo(treeViewer.getTree().getItemCount() - 1);
    }

    private void navigateTo(int index) {
        if (index >= 0 && index < treeViewer.getTree().getItemCount()) {
            // Selects the row's DocumentNode and scrolls it into view (reveal is true).
            treeViewer.setSelection(new StructuredSelection(treeViewer.getTree().getItem(index).getData()), true);
        }
    }

    /** Writes the value to the field ($set on the field's path) when it changed. */
    public void updateValue(DocumentNode node, FieldType type, Object value, CaptureFlags flags) {
        // Nothing is written only when both type and value are unchanged. An equal value with a
        // new type is still written with $set.
        if (type == node.getType() && Objects.equals(value, node.getValue())) {
            return;
        }
        Document2 document = node.getDocumentRef();
        // The filter matches the owning document's _id, and $set targets the node's full dotted
        // path, so nested fields update in place.
        controller.writeToDocument(document, "Update value",
                collection -> collection.updateOne(Filters.eq("_id", document.getIdValue()), Updates.set(node.getFullPath(), value)));
    }

    /** Renames the field ($rename) in its document. */
    public void renameField(DocumentNode node, String name) {
        // An unchanged name writes nothing.
        if (name.equals(node.getName())) {
            return;
        }
        String path = node.getFullPath();
        // Drops the old name from the end of the path and appends the new one, keeping the parent
        // path. For "address.city" renamed to "town", the length of "city" (4) is cut off, leaving
        // "address.", and the result is "address.town".
        String newPath = path.substring(0, path.length() - node.getName().length()) + name;
        Document2 document = node.getDocumentRef();
        controller.writeToDocument(document, "Rename field",
                collection -> collection.updateOne(Filters.eq("_id", document.getIdValue()), new Document("$rename", new Document(path, newPath))));
    }

    /**
     * Feeds the viewer from a List of top-level rows down through DocumentNode children. getParent
     * returns null for Document2 rows, which makes them roots when the viewer walks up to expand
     * or reveal an element.
     */
    private static class ContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            return ((DocumentNode) parent).getChildren().toArray();
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof Document2 ? null : ((DocumentNode) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            // Decides whether the row gets an expand arrow; a node with an empty child list gets
            // none.
            return !((DocumentNode) element).getChildren().isEmpty();
        }
    }
}
