/*
 * Gives the start-up rule for the expiry dialog. The answer is exactly the invalid flag, so (true,
 * true, false) gives false and (false, false, true) gives true.
 */
package t3.utils;

/**
 * Decides at start whether the licence-expired dialog must be shown.
 */
public final class LicenseExpiryPolicy {

    private LicenseExpiryPolicy() {
    }

    /**
     * An invalid licence always shows the dialog, which either leads to signing in again or ends
     * the program: neither an earlier notice nor a trial lets an invalid licence through. A valid
     * licence never shows it.
     */
    public static boolean shouldShowExpiryDialog(boolean notified, boolean trial, boolean invalid) {
        return invalid;
    }
}
