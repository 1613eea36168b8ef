/*
 * Lets the user pick an executable file from disk for a tool panel. When a file is chosen, the
 * panel is switched to its custom-path option and the file's absolute path is written into the
 * path field with the caret at the end; cancelling the dialog leaves the panel unchanged.
 */
package t3.utils.connman.tools;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.FileFilters;
import t3.utils.swt.FileChooser;

class BrowseExecutableListener extends SelectionAdapter {

    final Composite parent;
    final ToolPanel owner;

    BrowseExecutableListener(ToolPanel owner, Composite parent) {
        this.owner = owner;
        this.parent = parent;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        final FileChooser fsdialog = (FileChooser) new FileChooser(parent.getShell(),
                "Select Executable Path").withFilter(FileFilters.EXECUTABLES);
        final File file = fsdialog.open();
        // A null result means the dialog was dismissed without a choice.
        if (file != null) {
            owner.systemPathButton.setSelection(false);
            owner.customPathButton.setSelection(true);
            owner.customPathText.setText(file.getAbsolutePath());
            // Passing the path length as the single position puts the caret after the last
            // character.
            owner.customPathText.setSelection(file.getAbsolutePath().length());
            owner.customPathText.setFocus();
        }

    }

}
