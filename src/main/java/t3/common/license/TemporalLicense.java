/*
 * Adds expiry data to License for licenses bound to a date, and treats an enterprise license that
 * is not limited as time-limited.
 */
package t3.common.license;

import java.time.Clock;
import java.time.LocalDate;

public interface TemporalLicense extends License {

    LocalDate getExpiryDate();

    boolean isPerpetual();

    boolean isSubscription();

    @Override
    boolean isBlocked();

    boolean isExpiringSoon();

    boolean isGracePeriod();

    @Override
    default boolean isEnterpriseTimeLimited() {
        return isEnterprise() && !isLimited();
    }

    default int daysUntilExpiry(final Clock clock) {
        // Whole days from today, in the clock's zone, to the expiry date: 0 on the expiry date
        // itself and negative after it.
        return (int) (getExpiryDate().toEpochDay() - LocalDate.now(clock).toEpochDay());
    }

}
