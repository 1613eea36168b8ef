/*
 * Lists the three choices; the enum carries no data or behaviour.
 */
package t3.utils.query.dialog;

/**
 * How an edited resource may be saved: over itself, as a new one, or not at all.
 */
public enum SaveAction {
    SAVE, SAVE_AS, CANCEL
}
