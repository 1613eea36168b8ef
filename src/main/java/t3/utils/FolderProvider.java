/*
 * Lets a dialog show the folders from getFolders in an SWT combo and map the combo selection back
 * to a folder by index. This relies on combo entry i and list element i being the same folder.
 */
package t3.utils;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Combo;

import app.resource.ShareableResourceContainer;

/**
 * A dialog that lets the user choose a resource's folder from a combo of getFolders().
 */
public interface FolderProvider {

    /** The folders (ShareableResourceContainers) offered, in combo order. */
    List getFolders();

    /** Fills the combo with the folders and selects the one that holds the resource. */
    default void setLocation(Combo combo, ShareableResourceContainer resource) {
        // Clearing first keeps repeated calls from stacking duplicate entries.
        combo.removeAll();
        int selected = 0;
        // getFolders is called again on every pass and in findLocation, so it must return the same
        // list in the same order each time. Its elements must be ShareableResourceContainers, or
        // the cast fails.
        for (int i = 0; i < getFolders().size(); i++) {
            ShareableResourceContainer folder = (ShareableResourceContainer) getFolders().get(i);
            combo.add(folder.getName());
            // With several matches the last one wins. With no resource, or no match, the first
            // entry stays selected.
            if (resource != null && Objects.equals(folder.getFolderKey(), resource.getParentFolderId())) {
                selected = i;
            }
        }
        combo.select(selected);
        // Fires Selection with a null event, so listeners react as if the user had picked the
        // entry.
        combo.notifyListeners(org.eclipse.swt.SWT.Selection, null);
    }

    /** The folder chosen in the combo, or null. */
    default ShareableResourceContainer findLocation(Combo combo) {
        int index = combo.getSelectionIndex();
        // With nothing selected, getSelectionIndex is -1, which gives null, as does an index
        // beyond the folder list.
        return index < 0 || index >= getFolders().size() ? null : (ShareableResourceContainer) getFolders().get(index);
    }
}
