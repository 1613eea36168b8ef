package t3.history.rules;

import t3.utils.preferences.AppPreferences;

/**
 * Whether Collection History captures the user's operations; off until the user turns it on in
 * the preferences.
 */
public final class CaptureRules {

    private CaptureRules() {
    }

    public static boolean isEnabled() {
        return AppPreferences.getInstance().isCollectionHistoryEnabled();
    }

    public static void enable() {
        AppPreferences.getInstance().setCollectionHistoryEnabled(true);
    }

    public static void disable() {
        AppPreferences.getInstance().setCollectionHistoryEnabled(false);
    }
}
