/*
 * Tree node that wraps one ShareableResourceContainer. A non-folder has no children. A folder
 * lists the items that contentsOf files under its id, followed by those from childrenOf. Equality
 * and the hash are delegated to the wrapped container.
 */
package t3.resource.model.tree;

import java.util.ArrayList;
import java.util.List;

import app.resource.ShareableResourceContainer;
import t3.dataman.gui.resources.DocumentRecord;
import t3.dataman.gui.resources.LicenseAction;

/**
 * A saved query or a folder inside a resource tree.
 */
public class QueryItem extends TreeItem {

    private final ShareableResourceContainer item;

    public QueryItem(ShareableResourceContainer item) {
        this.item = item;
    }

    public ShareableResourceContainer getItem() {
        return item;
    }

    @Override
    public String getText() {
        return item.getName();
    }

    @Override
    public List<TreeItem> getChildren() {
        if (!item.isFolder()) {
            return List.of();
        }
        // Only folder containers reach this point, and their item must be a DocumentRecord or the
        // cast throws ClassCastException.
        DocumentRecord folder = (DocumentRecord) item.getItem();
        // The contents come first and the childrenOf results after them; FolderItem.children sorts
        // each group on its own, not the merged list.
        List<TreeItem> children = new ArrayList<>(FolderItem.children(LicenseAction.documents.contentsOf(folder.getId())));
        children.addAll(FolderItem.children(LicenseAction.childrenOf(folder)));
        return children;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QueryItem && item.equals(((QueryItem) o).item);
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }
}
