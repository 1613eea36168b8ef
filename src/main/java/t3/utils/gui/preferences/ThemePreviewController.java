/*
 * On a mouse release over the panel, clears the tree selection and switches both the header and
 * the editor area to the dialog's profileItem.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the profile panel above the tree shows the "Profile and license" page.
 */
class ThemePreviewController extends MouseAdapter {
    final PreferencesDialog dialog;

    ThemePreviewController(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        dialog.treeViewer.setSelection(StructuredSelection.EMPTY);
        dialog.header.showNode(dialog.profileItem);
        dialog.editorLayout.topControl = dialog.profileItem.getPage().getControl();
        // The new top control appears only once the container is laid out again.
        dialog.editorContainer.layout();
    }
}
