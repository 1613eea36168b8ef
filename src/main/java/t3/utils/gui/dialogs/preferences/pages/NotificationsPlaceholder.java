/*
 * Describes in-app notifications on a page that adds no controls and inherits a no-op apply, so
 * nothing is read or stored.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The Notifications page: notifications have no settings of their own yet.
 */
public class NotificationsPlaceholder extends SimpleSettingsPage {

    public NotificationsPlaceholder(Composite parent) {
        super(parent, "In-app notifications (updates, restart prompts, license notices) appear in the top right corner of the main window.");
    }
}
