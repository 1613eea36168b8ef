/*
 * A placeholder row holding the callback that reads the next page and the document to reselect
 * afterwards; loadMore runs that callback on the calling thread.
 */
package app.utils.docsview;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * The last row of a page whose cursor has more documents; a double-click on it reads the next page.
 */
public class LoadMoreNode extends DocumentNode {

    private final Runnable loader;
    private final DocumentNode selectionTarget;

    public LoadMoreNode(Runnable loader, DocumentNode selectionTarget) {
        super("Load more...", FieldType.UNKNOWN);
        this.loader = loader;
        this.selectionTarget = selectionTarget;
        // Read-only, so SelectionState offers no value edit or rename for this row.
        setReadOnly(true);
    }

    /** The row to select once the next page is shown: the last document before this row. */
    public DocumentNode getSelectionTarget() {
        return selectionTarget;
    }

    public void loadMore() {
        loader.run();
    }
}
