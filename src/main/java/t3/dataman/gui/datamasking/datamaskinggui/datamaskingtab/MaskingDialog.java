/*
 * Opens a modal message dialog whose custom area shows the masking tree of the given
 * UndoableAction and a technique combo. Choosing a technique applies it at once, through the
 * action, to the fields selected in the tree, and the dialog has only an OK button. Closing the
 * dialog therefore undoes nothing, and the chosen rules remain on the action's model.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.ListenerSource;

/**
 * The masking field tree of an import's model with the technique for the selected fields, as the
 * Data masking tab shows them; the rules chosen here stay on the model that the import masks with.
 */
public final class MaskingDialog {

    private MaskingDialog() {
    }

    /** the control whose SWT.Modify events the tree's controller hears */
    private static final class Host extends Composite implements ListenerSource {
        Host(Composite parent) {
            super(parent, SWT.NONE);
        }
    }

    public static void open(Shell shell, String title, UndoableAction action) {
        new MessageDialog(shell, title, null, "Technique for the selected fields:", MessageDialog.NONE, 0, IDialogConstants.OK_LABEL) {
            @Override
            protected Control createCustomArea(Composite parent) {
                Host host = new Host(parent);
                host.setLayout(new GridLayout(1, false));
                host.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                Combo techniques = new Combo(host, SWT.DROP_DOWN | SWT.READ_ONLY);
                // Items are added in enum order, so a selection index equals the technique's
                // ordinal, which the selection listener below relies on.
                for (MaskingTechnique technique : MaskingTechnique.values()) {
                    techniques.add(technique.getDescription());
                }
                // Stays disabled until a selection for which the tree allows EDIT_MASKING.
                techniques.setEnabled(false);
                MaskingTreeComposite tree = new MaskingTreeComposite(host, host);
                GridData size = new GridData(SWT.FILL, SWT.FILL, true, true);
                // These are only hints: the tree starts at 520 by 260 and grows with the resizable
                // dialog.
                size.widthHint = 520;
                size.heightHint = 260;
                tree.setLayoutData(size);
                // The root's listener is set to the tree's controller before the tree gets its
                // root, so edits made from here on reach that controller.
                action.fieldNode.setListener(tree.getController());
                tree.setRoot(action);
                tree.getTreeViewer().addSelectionChangedListener(event -> {
                    // Every selection change hands the action the selected fields, which a later
                    // technique choice applies to.
                    action.setCurrentFields(tree.getSelectedFields());
                    techniques.setEnabled(tree.canPerform(PreconditionType.EDIT_MASKING));
                });
                techniques.addListener(SWT.Selection, event -> action.setTechniqueKind(MaskingTechnique.values()[techniques.getSelectionIndex()]));
                return host;
            }

            @Override
            protected boolean isResizable() {
                return true;
            }
        }.open();
    }
}
