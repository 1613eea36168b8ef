/*
 * Dispatches the masking tab's commands for its MaskingTabView. Undoable edits run and go onto an
 * undo stack, the toggle flips the model's active flag, and the field command makes the view
 * navigate. Undo and redo move one edit between two stacks. Every command ends by having the view
 * update its buttons, so their enabled state follows the stacks.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayDeque;
import java.util.Deque;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.action.MaskableField;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.action.ToggleAction;

/**
 * Runs the commands of the masking tab. Edits of the tree are kept for undo and redo.
 */
public class CommandHandler {

    private final MaskingTabView owner;
    /**
     * The top of each deque is the latest edit; a new edit that succeeds empties redo, so redo
     * only replays edits undone since the last new one.
     */
    private final Deque<t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.childfield.UndoableAction> undo = new ArrayDeque<>();
    private final Deque<t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.childfield.UndoableAction> redo = new ArrayDeque<>();

    CommandHandler(MaskingTabView owner) {
        this.owner = owner;
    }

    public void execute(Object action) {
        if (action instanceof t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.childfield.UndoableAction) {
            t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.childfield.UndoableAction edit =
                    (t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.childfield.UndoableAction) action;
            // An edit that returns false is neither recorded nor clears the redo stack.
            if (edit.execute()) {
                undo.push(edit);
                redo.clear();
            }
        } else if (action == ToggleAction.INSTANCE) {
            owner.model.setActive(!owner.model.isActive());
        } else if (action == MaskableField.INSTANCE) {
            owner.navigate();
        }
        owner.updateButtons();
    }

    public void undo() {
        if (!undo.isEmpty()) {
            // The edit is moved to redo before its own undo runs.
            redo.push(undo.peek());
            undo.pop().undo();
        }
        owner.updateButtons();
    }

    public void redo() {
        if (!redo.isEmpty()) {
            undo.push(redo.peek());
            redo.pop().redo();
        }
        owner.updateButtons();
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    public void clear() {
        undo.clear();
        redo.clear();
        owner.updateButtons();
    }
}
