/*
 * Holds a notification's level, title, message, action label and action, which NotificationCenter
 * reads directly within the package. Both short constructors make the notification non-persistent;
 * persistence can be set at construction or changed later.
 */
package t3.utils.gui.dialogs.notifications;

/**
 * A notification with one action button. A persistent one stays until the user acts on it or
 * dismisses it.
 */
public class UpdateNotification {
    final NotificationLevel level;
    final String title;
    final String message;
    final String actionText;
    final Runnable action;
    /**
     * The only mutable field; all the others are fixed at construction.
     */
    boolean persistent;

    public UpdateNotification(NotificationLevel level, String title, String message, String actionText, Runnable action) {
        this(level, title, message, actionText, action, false);
    }

    public UpdateNotification(NotificationType type, String title, String message, String actionText, Runnable action) {
        // Takes the level from the type, so APP_UPDATE yields INFO.
        this(type.level, title, message, actionText, action, false);
    }

    public UpdateNotification(NotificationLevel level, String title, String message, String actionText, Runnable action,
            boolean persistent) {
        this.level = level;
        this.title = title;
        this.message = message;
        this.actionText = actionText;
        this.action = action;
        this.persistent = persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
