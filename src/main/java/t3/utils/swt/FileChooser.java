/*
 * Wraps an SWT open dialog: the constructor sets the title, withFilter narrows the files shown,
 * and open blocks until the user chooses or cancels.
 */
package t3.utils.swt;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.FileFilters;

/**
 * Asks for one existing file, with a title and an optional filter.
 */
public class FileChooser {
    private final FileDialog dialog;

    public FileChooser(Shell shell, String title) {
        dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setText(title);
    }

    public FileChooser withFilter(FileFilters filter) {
        // Single-element arrays replace any filter set before, so only the last call to withFilter
        // counts.
        dialog.setFilterExtensions(new String[] {filter.getPattern()});
        dialog.setFilterNames(new String[] {filter.getDescription()});
        return this;
    }

    /** The chosen file, or null when the user cancelled. */
    public File open() {
        // FileDialog.open returns the chosen path, or null on cancel.
        String path = dialog.open();
        return path == null ? null : new File(path);
    }
}
