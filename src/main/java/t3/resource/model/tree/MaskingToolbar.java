/*
 * Tree node for one SharedFolder. Its text is the folder's name, and its children are those a
 * QueryItem lists for the folder's document container. Equality and hashing use the folder hash,
 * so two nodes built for the same folder are equal.
 */
package t3.resource.model.tree;

import java.util.List;
import java.util.UUID;

import app.resource.SharedFolder;
import t3.dataman.gui.resources.LicenseAction;

/**
 * A Team Sharing folder with the folders and queries it holds.
 */
public class MaskingToolbar extends FolderItem {

    private final SharedFolder folder;

    public MaskingToolbar(SharedFolder folder) {
        super(LicenseAction.documents, folder.getName());
        this.folder = folder;
    }

    public SharedFolder getFolderRef() {
        return folder;
    }

    @Override
    protected UUID getFolderId() {
        return LicenseAction.documentFor(folder).getId();
    }

    @Override
    public List<TreeItem> getChildren() {
        // Bypasses FolderItem's listing and reuses QueryItem.getChildren, which returns an empty
        // list unless that container is a folder.
        return new QueryItem(LicenseAction.documentFor(folder).getContainer()).getChildren();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MaskingToolbar && folder.getHash().equals(((MaskingToolbar) o).folder.getHash());
    }

    @Override
    public int hashCode() {
        return folder.getHash().hashCode();
    }
}
