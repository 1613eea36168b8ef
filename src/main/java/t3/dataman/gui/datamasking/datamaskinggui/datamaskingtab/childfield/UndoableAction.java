/*
 * Implemented per kind of edit; undo and redo apply to an edit whose execute returned true.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.childfield;

/**
 * An edit of the masking tree that can be undone and redone.
 */
public interface UndoableAction {

    /**
     * @return true when the edit was made (and can be undone)
     */
    boolean execute();

    void undo();

    void redo();
}
