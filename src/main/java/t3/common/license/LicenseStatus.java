/*
 * Pairs a LicenseState with a title shown to the user, and neither changes afterwards. Instances
 * come only from the static factories because the constructor is private. Most factories fix both
 * state and title, while createActive and createExpired take the title from the caller. The
 * predicates only compare the state, and isValid, isWarning, isOverUsageLimit and
 * hasNoSeatAssigned are aliases of other predicates.
 */
package t3.common.license;

import com.google.common.base.Preconditions;

public class LicenseStatus {
    private final LicenseState state;
    private final String title;


    private LicenseStatus(final LicenseState state, final String title) {
        // A null title throws NullPointerException while the state is not checked; only
        // createActive and createExpired can pass a caller's null.
        Preconditions.checkNotNull(title);
        this.state = state;
        this.title = title;
    }

    public LicenseState getState() {
        return state;
    }

    public static LicenseStatus createActive(String title) {
        return new LicenseStatus(LicenseState.ACTIVE, title);
    }

    public static LicenseStatus createExpired(String title) {
        return new LicenseStatus(LicenseState.LICENSE_EXPIRED, title);
    }

    public static LicenseStatus createOfflineRequired() {
        return new LicenseStatus(LicenseState.USAGE_TOKEN_EXPIRED, "Please go online");
    }

    public static LicenseStatus createMachineLimitReached() {
        return new LicenseStatus(LicenseState.MACHINE_LIMIT_REACHED, "License is being used in too many computers");
    }

    public static LicenseStatus createNoSeat() {
        return new LicenseStatus(LicenseState.NO_SEAT, "No seat assigned");
    }

    public static LicenseStatus createUpdateRequired() {
        // An update requirement maps to USAGE_DENIED_UNKNOWN_REASON, so isDenied counts it as a
        // denial.
        return new LicenseStatus(LicenseState.USAGE_DENIED_UNKNOWN_REASON, "Update required");
    }

    public static LicenseStatus createDeprecated() {
        return new LicenseStatus(LicenseState.DEPRECATED_LICENSE_TYPE, "This license is no longer supported");
    }

    public static LicenseStatus createDisabled() {
        return new LicenseStatus(LicenseState.DISABLED_BY_USER, "License has been disabled");
    }

    public static LicenseStatus createNotLoggedIn() {
        // Shares NO_SEAT with createNoSeat, so no predicate can tell being logged out from lacking
        // a seat; only the title differs.
        return new LicenseStatus(LicenseState.NO_SEAT, "Not logged in.");
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpired() {
        return state == LicenseState.LICENSE_EXPIRED;
    }

    public boolean isUsageTokenExpired() {
        return state == LicenseState.USAGE_TOKEN_EXPIRED;
    }

    public boolean isMachineLimitReached() {
        return state == LicenseState.MACHINE_LIMIT_REACHED;
    }

    public boolean isNoSeat() {
        return state == LicenseState.NO_SEAT;
    }

    public boolean isDeprecated() {
        return state == LicenseState.DEPRECATED_LICENSE_TYPE;
    }

    public boolean isActive() {
        return state == LicenseState.ACTIVE;
    }

    public boolean isDisabled() {
        return state == LicenseState.DISABLED_BY_USER;
    }

    /**
     * Only an active licence is valid; a warning (too many machines) is not.
     */
    public boolean isValid() {
        return isActive();
    }

    /**
     * Anything but an active licence leaves the user without one.
     */
    public boolean isUnlicensed() {
        return !isActive();
    }

    /**
     * Usage was refused for a reason that signing in again does not fix. An expired licence, a
     * stale token and the machine limit (a warning) are not denials.
     */
    public boolean isDenied() {
        return state == LicenseState.NO_SEAT || state == LicenseState.USAGE_DENIED_UNKNOWN_REASON
                || state == LicenseState.DEPRECATED_LICENSE_TYPE || state == LicenseState.DISABLED_BY_USER;
    }

    public boolean isWarning() {
        // The machine limit is the only warning state: such a status is neither valid nor denied,
        // yet isUnlicensed reports true for it.
        return isMachineLimitReached();
    }

    public boolean isOverUsageLimit() {
        return isMachineLimitReached();
    }

    public boolean hasNoSeatAssigned() {
        return isNoSeat();
    }
}
