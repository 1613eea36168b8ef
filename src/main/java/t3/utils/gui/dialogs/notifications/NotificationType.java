/*
 * Maps each type to a fixed level, which the UpdateNotification constructor taking a type copies.
 * The level is package-private, so only this package reads it.
 */
package t3.utils.gui.dialogs.notifications;

/**
 * What a notification is about; it decides the notification's level.
 */
public enum NotificationType {
    APP_UPDATE(NotificationLevel.INFO);

    final NotificationLevel level;

    NotificationType(NotificationLevel level) {
        this.level = level;
    }
}
