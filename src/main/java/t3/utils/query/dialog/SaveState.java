/*
 * Each outcome carries a flag: saved and renamed count as saved, while not saved and deleted do
 * not.
 */
package t3.utils.query.dialog;

import java.util.Objects;

import app.resource.Resource2;
import t3.dataman.gui.resources.ResourceItem;

/**
 * The outcome of saving or deleting a saved resource.
 */
public enum SaveState {
    BOOKMARK_SAVED(true), BOOKMARK_RENAMED(true), BOOKMARK_NOT_SAVED(false), BOOKMARK_DELETED(false);

    private final boolean saved;

    SaveState(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }

    /** A saved change that gave the item another name is a rename. */
    public static SaveState isEdited(ResourceItem oldItem, Resource2 newItem) {
        // Objects.equals makes two null names equal, which gives BOOKMARK_SAVED; a name changed
        // from a to b gives BOOKMARK_RENAMED.
        return Objects.equals(oldItem.getName(), newItem.getName()) ? BOOKMARK_SAVED : BOOKMARK_RENAMED;
    }
}
