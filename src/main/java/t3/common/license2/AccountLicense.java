/*
 * Adapts a usage token that carries licence data to the licence interfaces, answering most queries
 * by reading one token field. getStatus runs a fixed order of checks over licence expiry, the
 * non-commercial flag, token expiry, machine limit, edition and usage grant, and the first check
 * that matches decides the status. The display text and the crash-report text are built from
 * getStatus, the edition and the expiry date, so both follow the token's parameters.
 */
package t3.common.license2;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.TemporalLicense;
import t3.utils.Edition;
import t3.utils.PluralUtils;

public class AccountLicense implements TemporalLicense, License {

    /**
     * Final, so an instance always describes the token it was built with; queries read through to
     * it rather than caching values.
     */
    private final UsageToken token;

    public AccountLicense(UsageToken token) {
        // Only tokens whose HAS_LICENSE parameter parses as true are accepted; a missing parameter
        // counts as false and is rejected here.
        if(!token.hasLicense()) {
            throw new IllegalArgumentException("This token does not contain license info");
        }
        this.token = token;
    }

    @Override
    public boolean isSubscription() {
        return true;
    }

    @Override
    public boolean isEvaluationOver() {
        return !isBlocked();
    }

    @Override
    public boolean isBlocked() {
        return token.isNonCommercial();
    }

    public boolean isEducational() { return token.isEducational(); }

    @Override
    public boolean isLimited() {
        return token.isProofOfConcept();
    }

    @Override
    public boolean isExpiringSoon() {
        return token.isProjectLicense();
    }

    @Override
    public String getName() {
        return "ACCOUNT_BASED";
    }

    @Override
    public String getDisplayName() {
        return "Studio 3T " + getEdition().displayString() + " - " + "3T Account license";
    }

    @Override
    public String getDisplayInfoString() {
        DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);

        String licensedEditionString;
        // A token without an edition parameter shows as having no seat; when both flags are set,
        // the non-commercial suffix wins over the educational one.
        if(getLicensedEdition() == null) {
            licensedEditionString = "(no seat)";
        } else {
            licensedEditionString = getLicensedEdition().displayString();
            if (isBlocked()) {
                licensedEditionString += " (Non-commercial)";
            } else if (isEducational()) {
                licensedEditionString += " (Educational)";
            }
        }

        return String.format("%s\nLicense ID: %s\nLicensed edition: %s\nExpiration date: %s",
                getDisplayName(),
                getLicenseId(),
                licensedEditionString,
                dtf.format(getExpiryDate())
        );
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        if (token.getEdition() != null) {
            return EnumSet.of(token.getEdition());
        } else {
            return EnumSet.noneOf(Edition.class);
        }
    }

    @Override
    public LicenseStatus getStatus() {
        final LocalDate licenseExpires = token.getLicenseExpires();
        // An auto-renewing licence is never reported as expired here, even after its expiry date;
        // a licence that ended yesterday without auto-renewal returns the expired status before
        // any other check runs.
        if(licenseExpires.isBefore(LocalDate.now()) && !token.isAutoRenewing()) {
            return LicenseStatus.createExpired("License expired on " + PluralUtils.formatDate(licenseExpires));
        }

        // Reached only when the licence has not expired or renews automatically, so a
        // non-commercial token at this point asks for an update.
        if(token.isNonCommercial()) {
            Logger.warn("Non-expired non-commercial license detected.");
            return LicenseStatus.createUpdateRequired();
        }

        if(token.getTokenExpires().isBefore(Instant.now())) {
            return LicenseStatus.createOfflineRequired();
        }

        if("MACHINE_LIMIT_REACHED".equals(token.getUsageDeniedReason())) {
            return LicenseStatus.createMachineLimitReached();
        }

        if(token.getEdition() == null) {
            return LicenseStatus.createNoSeat();
        }

        // With an edition present, only an explicit usage grant gives an active status; a missing
        // grant parameter reads as false and requires an update.
        if(token.isUsageGranted()) {
            return LicenseStatus.createActive("License " + token.getLicenseId());
        } else {
            return LicenseStatus.createUpdateRequired();
        }
    }

    public Edition getLicensedEdition() {
        return token.getEdition();
    }

    public String getFirstName() {
        return token.getFirstName();
    }

    public String getLastName() {
        return token.getLastName();
    }

    /** The licence holder's name, or null when the token names none. */
    public String getLicensee() {
        // Joins the non-blank names with one space, so a null first name and the last name "Lee"
        // give "Lee"; two blank names give an empty string.
        String name = java.util.stream.Stream.of(getFirstName(), getLastName()).filter(n -> n != null && !n.isBlank())
                .collect(java.util.stream.Collectors.joining(" "));
        return name.isEmpty() ? null : name;
    }

    public String getLicenseId() {
        return token.getLicenseId();
    }

    @Override
    public boolean isSpecial() {
        return token.isReadOnlyLocked();
    }

    @Override
    public LocalDate getExpiryDate() {
        return token.getLicenseExpires();
    }

    @Override
    public boolean isGracePeriod() {
        return token.isAutoRenewing();
    }

    @Override
    public boolean isPerpetual() {
        return true;
    }

    private String getSoftwareIdString() {
        return Integer.toString(getEdition().getSoftwareId());
    }

    private String getExpirationDateString() {
        return DATE_FORMAT.format(getExpiryDate());
    }

    public boolean hasMatchingMachineSlots() {
        // Objects.equals treats two missing slot counts as matching, so null and null give true, 3
        // and 3 give true, and 3 and 2 give false.
        return Objects.equals(token.getTotalMachineSlots(), token.getTakenMachineSlots());
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return buildCrashReportText();
    }

    private String buildCrashReportText() {
        // Pipe-separated fields after the acc-v1 prefix are the edition's software id, the status
        // state, the perpetual flag, the licence id and the formatted expiry date, closed by an
        // underscore; calling getStatus here can log its non-commercial warning.
        return String.format("acc-v1|%s|%s|%b|%s|%s|_",
                getSoftwareIdString(),
                getStatus().getState().toString(),
                isPerpetual(),
                getLicenseId(),
                getExpirationDateString()
        );
    }
}
