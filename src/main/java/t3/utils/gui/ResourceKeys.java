/*
 * Holds the string keys under which shared fonts are looked up. The values are only lookup names
 * and must match the names used when the fonts are registered.
 */
package t3.utils.gui;

/**
 * Names of the shared fonts registered by FontUtils.loadFonts().
 */
public final class ResourceKeys {
    public static final String DIALOG_TITLE_MAIN_FONT = "dialog.title.main";
    public static final String DIALOG_TITLE_DESCRIPTION_FONT = "dialog.title.description";
    public static final String PREFERENCES_USER_PROFILE_SUBTITLE = "preferences.profile.subtitle";

    private ResourceKeys() {
    }
}
