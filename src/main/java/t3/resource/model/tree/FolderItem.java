/*
 * Tree node whose children are the items that manager.contentsOf returns for getFolderId. Each
 * item becomes a QueryItem, sorted by the ResourcePositionCache comparator. Subclasses choose
 * another folder id or extend or replace the child list. Children are rebuilt on every getChildren
 * call.
 */
package t3.resource.model.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resource.ResourcePositionCache;
import t3.dataman.gui.resources.LicenseAction;
import t3.dataman.gui.resources.ResourceItem;

/**
 * The top node of one resource tree: the tree's items that lie in no folder.
 */
public class FolderItem extends TreeItem {

    private final LicenseAction manager;
    private final String text;

    public FolderItem(LicenseAction manager, String text) {
        this.manager = manager;
        this.text = text;
    }

    public LicenseAction getManager() {
        return manager;
    }

    /** The folder whose contents are this node's children. */
    protected UUID getFolderId() {
        // A null id asks contentsOf for the items outside every folder; RootItem and
        // MaskingToolbar override this.
        return null;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public List<TreeItem> getChildren() {
        return children(manager.contentsOf(getFolderId()));
    }

    static List<TreeItem> children(List<ResourceItem> items) {
        List<TreeItem> children = new ArrayList<>();
        // Containers are sorted with the ResourcePositionCache comparator before wrapping, so
        // siblings come in that order; an empty list yields no children.
        items.stream().map(ResourceItem::getContainer).sorted(ResourcePositionCache.INSTANCE.getComparator())
                .forEach(item -> children.add(new QueryItem(item)));
        return children;
    }
}
