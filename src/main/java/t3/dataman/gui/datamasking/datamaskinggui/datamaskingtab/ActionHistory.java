/*
 * Keeps two LIFO stacks: an undone field moves to redo, and a redone one moves back to undo. An
 * empty stack gives an empty Optional and changes nothing. For example, record a and b, and
 * popUndo gives b; recording c then empties redo, so b can no longer be redone.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

/**
 * Undo and redo stacks of the fields that an action added. A new record clears the redo stack.
 */
public class ActionHistory {

    private final Deque<FieldNode> undo = new ArrayDeque<>();
    private final Deque<FieldNode> redo = new ArrayDeque<>();

    public void record(FieldNode field) {
        undo.push(field);
        redo.clear();
    }

    public Optional<FieldNode> popUndo() {
        FieldNode field = undo.poll();
        if (field != null) {
            redo.push(field);
        }
        return Optional.ofNullable(field);
    }

    public Optional<FieldNode> popRedo() {
        FieldNode field = redo.poll();
        if (field != null) {
            undo.push(field);
        }
        return Optional.ofNullable(field);
    }
}
