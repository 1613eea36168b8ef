/*
 * NONE is the only constant, so any non-null value lets LoginDialog use its stored size.
 */
package t3.utils.gui.wizard;

/**
 * The size a wizard dialog gives its pages: NONE lets the dialog's own size decide.
 */
public enum PageSize {
    NONE
}
