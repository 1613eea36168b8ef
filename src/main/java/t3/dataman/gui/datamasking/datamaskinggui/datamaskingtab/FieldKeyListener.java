/*
 * Removes every rule of the selected fields when Delete is pressed, but only while the tree allows
 * REMOVE_MASKING; each cleared field notifies its listener, and the removal does not go through
 * the CommandHandler, so it is not recorded for undo.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keys of the masking tree: Delete removes the masking of the selected fields.
 */
public class FieldKeyListener extends KeyAdapter {

    private final MaskingTreeComposite owner;

    public FieldKeyListener(MaskingTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.DEL && owner.canPerform(PreconditionType.REMOVE_MASKING)) {
            ((java.util.List<FieldNode>) owner.getSelectedFields()).forEach(FieldNode::clearRules);
        }
    }
}
