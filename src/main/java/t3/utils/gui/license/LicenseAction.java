/*
 * Immutable holder of a licence card button's label, icon and callback. The callback receives the
 * LicensePanel that owns the button.
 */
package t3.utils.gui.license;

import java.util.function.Consumer;

import t3.utils.gui.icons.IconName;

/**
 * The button of a licence card; the action gets the card's panel.
 */
class LicenseAction {
    final String description;
    final IconName icon;
    final Consumer<LicensePanel> action;

    LicenseAction(String description, IconName icon, Consumer<LicensePanel> action) {
        this.description = description;
        this.icon = icon;
        this.action = action;
    }
}
