/*
 * A standalone licence for one edition. A null expiry date makes it perpetual: not a subscription,
 * never expired and never due for renewal. getStatus compares the expiry with today in the default
 * zone, and isExpiringSoon compares the days to expiry with RENEW_WINDOW_DAYS. The display and
 * crash-report strings are built from the same fields. It is never blocked and has no grace
 * period.
 */
package t3.common.license.standalone;

import java.time.Clock;
import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.TemporalLicense;
import t3.utils.Edition;
import t3.utils.PluralUtils;

/**
 * A standalone licence bought for one edition, from a verified licence token. A null expiry date
 * means a perpetual licence.
 */
public class LicenseRecord implements TemporalLicense {

    /**
     * Renewal is offered this many days before the expiry date.
     */
    static final int RENEW_WINDOW_DAYS = 28;

    private final String licenseId;
    private final Edition edition;
    /**
     * Null for a perpetual licence; each use of it checks isPerpetual first.
     */
    private final LocalDate expiryDate;
    private final String holder;

    public LicenseRecord(String licenseId, Edition edition, LocalDate expiryDate, String holder) {
        this.licenseId = licenseId;
        this.edition = edition;
        this.expiryDate = expiryDate;
        this.holder = holder;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getHolder() {
        return holder;
    }

    @Override
    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean isPerpetual() {
        return expiryDate == null;
    }

    @Override
    public boolean isSubscription() {
        return !isPerpetual();
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public boolean isExpiringSoon() {
        // The perpetual check comes first, so a null expiry date never reaches daysUntilExpiry;
        // because the comparison is <=, exactly 28 days still counts as expiring soon.
        return !isPerpetual() && daysUntilExpiry(Clock.systemDefaultZone()) <= RENEW_WINDOW_DAYS;
    }

    @Override
    public boolean isGracePeriod() {
        return false;
    }

    @Override
    public String getName() {
        return "STANDALONE";
    }

    @Override
    public String getDisplayName() {
        return edition.getFullAppName() + " - license " + licenseId;
    }

    @Override
    public String getDisplayInfoString() {
        // The expiration line reads "never" for a perpetual licence, else the expiry date in
        // DATE_FORMAT.
        return String.format("%s\nLicense ID: %s\nLicensed to: %s\nExpiration date: %s", getDisplayName(), licenseId, holder,
                isPerpetual() ? "never" : DATE_FORMAT.format(expiryDate));
    }

    @Override
    public Object accept(LicenseVisitor licenseVisitor) {
        return licenseVisitor.visit(this);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.of(edition);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        // Fields are separated by '|': format tag, edition software id, status state, perpetual
        // flag, licence id, then a fixed "_".
        return String.format("rec-v1|%d|%s|%b|%s|_", edition.getSoftwareId(), getStatus().getState(), isPerpetual(), licenseId);
    }

    @Override
    public LicenseStatus getStatus() {
        // The expiry day itself still counts as active; only from the next day does isBefore make
        // the licence expired.
        if (!isPerpetual() && expiryDate.isBefore(LocalDate.now())) {
            return LicenseStatus.createExpired("License expired on " + PluralUtils.formatDate(expiryDate));
        }
        return LicenseStatus.createActive("License " + licenseId);
    }
}
