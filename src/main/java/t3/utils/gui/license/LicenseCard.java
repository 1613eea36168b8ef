/*
 * All fields are final and package-visible, set once in the constructor, so a card describes a
 * licence as it was when the card was built.
 */
package t3.utils.gui.license;

/**
 * What one licence card shows: title, description (may hold anchors), an optional action, whether
 * it is drawn enabled, and an optional notice.
 */
class LicenseCard {
    final String title;
    final String description;
    final LicenseAction action;
    final boolean enabled;
    final DocumentRecord notice;

    LicenseCard(String title, String description, LicenseAction action, boolean enabled, DocumentRecord notice) {
        this.title = title;
        this.description = description;
        this.action = action;
        this.enabled = enabled;
        this.notice = notice;
    }
}
