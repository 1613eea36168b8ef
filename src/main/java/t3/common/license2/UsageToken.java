/*
 * Reads licence facts from the custom parameters of one certificate and keeps the wider
 * certificate set alongside it for the chain verification done by the store. Each accessor looks
 * up one parameter and converts it. Booleans default to false when absent; dates, instants,
 * numbers, enums and strings default to null, except the last name, which defaults to an empty
 * string. Nothing is cached, so each call looks the parameter up and parses it again. Malformed
 * instants, dates, numbers or enum names make the accessor throw the parser's exception.
 */
package t3.common.license2;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Set;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import t3.utils.Edition;

public class UsageToken {

    private final Certificate3T certificate;
    /**
     * Immutable copy made in the constructor; Guava's copyOf throws on a null set or a null
     * element, and later changes to the caller's set do not show here.
     */
    private final Set<Certificate3T> certificates;
    private final String READ_ONLY_LOCK_FLAG = "FORCE_READ_ONLY_LOCK";

    public UsageToken(Certificate3T certificate, Set<Certificate3T> certificates) {
        this.certificate = certificate;
        this.certificates = ImmutableSet.copyOf(certificates);
    }

    public Certificate3T getCertificate() {
        return certificate;
    }

    public Set<Certificate3T> getCertificates() {
        return certificates;
    }

    public boolean hasLicense() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such
        // as "yes", counts as false.
        return certificate.getCustomParameterAsOptional(CertParameter.HAS_LICENSE)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isUsageGranted() {
        return certificate.getCustomParameterAsOptional(CertParameter.USAGE_GRANTED)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public String getUsageDeniedReason() {
        return certificate.getCustomParameterAsOptional(CertParameter.USAGE_DENIED_REASON)
                .orElse(null);
    }

    public String getLicenseId() {
        return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_ID)
                .orElse(null);
    }

    public Edition getEdition() {
        // Edition.valueOf needs the exact constant name and throws IllegalArgumentException for an
        // unknown one rather than returning null.
        return certificate.getCustomParameterAsOptional(CertParameter.EDITION_V1)
                .map(Edition::valueOf)
                .orElse(null);
    }

    public boolean isNonCommercial() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_NON_COMMERCIAL)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isEducational() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_EDUCATIONAL)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isProjectLicense() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_PROJECT_LICENSE)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isProofOfConcept() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_PROOF_OF_CONCEPT)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public Instant getTokenExpires() {
        // Instant.parse needs ISO-8601 instant text and throws DateTimeParseException otherwise;
        // an absent parameter gives null.
        return certificate.getCustomParameterAsOptional(CertParameter.TOKEN_EXPIRES)
                .map(Instant::parse)
                .orElse(null);
    }

    public Instant getRefreshAfter() {
        return certificate.getCustomParameterAsOptional(CertParameter.REFRESH_AFTER)
                .map(Instant::parse)
                .orElse(null);
    }

    public Instant getWarnUserAfter() {
        return certificate.getCustomParameterAsOptional(CertParameter.WARN_USER_AFTER)
                .map(Instant::parse)
                .orElse(null);
    }

    public boolean isAutoRenewing() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_AUTO_RENEWING)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public boolean isContactDetailsNeeded() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_CONTACTDETAILS_NEEDED)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public LocalDate getLicenseExpires() {
        // A calendar date with no time of day, parsed by LocalDate.parse; AccountLicense compares
        // it against today's date to decide expiry.
        return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_EXPIRES)
                .map(LocalDate::parse)
                .orElse(null);
    }

    public VerificationStatus getEmailVerificationStatus() {
        return certificate.getCustomParameterAsOptional(CertParameter.EMAIL_ADDRESS_VERIFICATION_STATUS)
                .map(VerificationStatus::valueOf)
                .orElse(null);
    }

    public boolean isEldeRexEnabled() {
        return certificate.getCustomParameterAsOptional(CertParameter.IS_TEAM_SHARING_ENABLED)
                .map(Boolean::parseBoolean)
                .orElse(false);
    }

    public Integer getTotalMachineSlots() {
        // Integer.valueOf throws NumberFormatException on non-numeric text; an absent parameter
        // gives null, and hasMatchingMachineSlots treats that as equal to another null.
        return certificate.getCustomParameterAsOptional(CertParameter.TOTAL_MACHINE_SLOTS)
                .map(Integer::valueOf)
                .orElse(null);
    }

    public Integer getTakenMachineSlots() {
        return certificate.getCustomParameterAsOptional(CertParameter.TAKEN_MACHINE_SLOTS)
                .map(Integer::valueOf)
                .orElse(null);
    }

    public boolean isReadOnlyLocked() {
        // Feature flags arrive as one string and are matched by substring, so a value such as
        // "X,FORCE_READ_ONLY_LOCK" locks, and a missing parameter does not.
        final String enabledFeatures = certificate.getCustomParameterAsOptional(CertParameter.ENABLED_FEATURES).orElse(null);
        if(enabledFeatures != null) {
            return enabledFeatures.contains(READ_ONLY_LOCK_FLAG);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return getSummary().toString();
    }

    public LicenseInformation getSummary() {
        // The summary carries the token's own expiry instant, not the licence expiry date, and
        // leaves out names, slot counts and renewal flags.
        return new LicenseInformation()
                .setLicenseId(getLicenseId())
                .setEdition(getEdition())
                .setExpiresAt(getTokenExpires())
                .setProofOfConcept(isProofOfConcept())
                .setProject(isProjectLicense())
                .setNonCommercial(isNonCommercial())
                .setEducational(isEducational());
    }

    public String getFirstName() {
        return certificate.getCustomParameterAsOptional(CertParameter.FIRST_NAME)
                .orElse(null);
    }

    public String getLastName() {
        // Defaults to an empty string rather than null, unlike getFirstName; getLicensee drops
        // blank names either way.
        return certificate.getCustomParameterAsOptional(CertParameter.LAST_NAME)
                .orElse("");
    }
}
