/*
 * A plain value with three final fields, set once by the constructor; none of them is checked.
 */
package t3.utils.gui.preferences;

/**
 * Why a page's input cannot be applied. The dialog shows title and description, then runs the
 * action (for example focusing the field) when there is one.
 */
public class ValidationError {
    public final String title;
    public final String description;
    public final Runnable action;

    public ValidationError(String title, String description, Runnable action) {
        this.title = title;
        this.description = description;
        this.action = action;
    }
}
