/*
 * Lists the selection-dependent masking tree actions, one constant per checked action.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The actions on the masking tree whose availability depends on the selection.
 */
public enum PreconditionType {
    ADD_CHILD,
    ADD_SIBLING,
    MOVE_UP,
    MOVE_DOWN,
    EDIT_MASKING,
    REMOVE_MASKING
}
