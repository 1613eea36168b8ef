/*
 * Connection tree used inside ScriptSourceDialog: it passes its options to ConnectionTreeViewer
 * and adds a double-click listener that presses the dialog's OK button through UiThread.
 */
package t3.dataman.gui.scriptdialog;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.ConnectionTreeViewer;
import t3.utils.connman.ConnectionInfo;
import t3.utils.swt.UiThread;

/**
 * The connection tree of ScriptSourceDialog; a double click on an item that the dialog accepts presses OK.
 */
class SourceTreeViewer extends ConnectionTreeViewer {

    SourceTreeViewer(ScriptSourceDialog dialog, Composite parent, boolean databasesOnly, int expandLevel,
                     Consumer<IStructuredSelection> onSelection, ConnectionInfo startConnection) {
        super(parent, databasesOnly, expandLevel, onSelection, startConnection);
        viewer.addDoubleClickListener(event -> {
            // okButton is null until the dialog creates its buttons and disabled while the
            // selection is not accepted; in both cases a double click does nothing.
            if (dialog.okButton != null && dialog.okButton.isEnabled()) {
                UiThread.press(dialog.okButton);
            }
        });
    }
}
