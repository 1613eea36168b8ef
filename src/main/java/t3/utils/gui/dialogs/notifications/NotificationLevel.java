/*
 * Two levels. NotificationCenter shows WARNING with the warning icon and anything else as
 * information.
 */
package t3.utils.gui.dialogs.notifications;

/**
 * How important a notification is; it decides the notification's icon.
 */
public enum NotificationLevel {
    INFO,
    WARNING
}
