/*
 * A trial of one edition ending on endDate, with the user's switch and an extended flag taken from
 * the grant. isAccountExpired, hasEnded and getStatus all compare with today's date in the default
 * zone, so their answers change at local midnight.
 */
package t3.common.license.trial;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.Edition;
import t3.utils.PluralUtils;

/**
 * A time-limited trial of one edition, granted by the licence server.
 */
public class TrialLicense implements License {

    private final Edition edition;
    private final LocalDate endDate;
    private final boolean deactivated;
    private final boolean extended;

    public TrialLicense(Edition edition, LocalDate endDate, boolean deactivated, boolean extended) {
        this.edition = edition;
        this.endDate = endDate;
        this.deactivated = deactivated;
        this.extended = extended;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    /**
     * The trial has ended once its end date has passed.
     */
    public boolean hasEnded() {
        // The end date is still inside the trial: hasEnded is false on that day and true from the
        // next.
        return endDate.isBefore(LocalDate.now());
    }

    /**
     * The user switched the trial off in Preferences; it may be reactivated until it ends.
     */
    public boolean isDeactivated() {
        return deactivated;
    }

    public boolean isExtended() {
        return extended;
    }

    /**
     * True while the trial runs: the callers read it as "the trial account is in use".
     */
    @Override
    public boolean isAccountExpired() {
        return !hasEnded() && !deactivated;
    }

    @Override
    public boolean isTrial() {
        return true;
    }

    @Override
    public String getName() {
        return "TRIAL";
    }

    @Override
    public String getDisplayName() {
        return edition.displayString() + " trial";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName() + "\nEnd date: " + DATE_FORMAT.format(endDate);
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
        // Fields: tag, edition software id, status state, end date in DATE_FORMAT, then a fixed
        // "_".
        return String.format("trial|%d|%s|%s|_", edition.getSoftwareId(), getStatus().getState(), DATE_FORMAT.format(endDate));
    }

    @Override
    public LicenseStatus getStatus() {
        // The switch is checked before the date, so a deactivated trial reports disabled even
        // after it has ended.
        if (deactivated) {
            return LicenseStatus.createDisabled();
        }
        if (hasEnded()) {
            return LicenseStatus.createExpired("Trial ended on " + PluralUtils.formatDate(endDate));
        }
        return LicenseStatus.createActive("Trial until " + PluralUtils.formatDate(endDate));
    }
}
