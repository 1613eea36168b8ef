/*
 * One-constant enum, so the command is compared by identity.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.action;

/**
 * Command: the fields selected in the masking tree become the ones the technique combo acts on.
 */
public enum MaskableField {
    INSTANCE
}
