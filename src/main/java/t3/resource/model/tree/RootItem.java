/*
 * Root of the My resources tree. It lists the items contentsOf files under the root id, then those
 * childrenOf gives for the root, with each group sorted on its own.
 */
package t3.resource.model.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.dataman.gui.resources.LicenseAction;

/**
 * My resources: the root folder's folders and queries.
 */
public class RootItem extends FolderItem {

    public RootItem() {
        super(LicenseAction.documents, "My resources");
    }

    @Override
    protected UUID getFolderId() {
        // Replaces FolderItem's null id, so super.getChildren lists the root folder's contents.
        return LicenseAction.getRootId();
    }

    @Override
    public List<TreeItem> getChildren() {
        List<TreeItem> children = new ArrayList<>(super.getChildren());
        children.addAll(children(LicenseAction.childrenOf(LicenseAction.getRoot())));
        return children;
    }
}
