/*
 * Defines what every license offers its callers: names and display texts, the set of editions it
 * covers, a LicenseStatus, and visitor dispatch through accept. Most flags default to false, so an
 * implementation overrides only the ones that apply. The edition checks all compare against
 * getEdition, which narrows getEditions() to one value. NONE_LICENSE is the shared object for
 * having no license, and DATE_FORMAT formats dates as day.month.year.
 */
package t3.common.license;

import java.time.format.DateTimeFormatter;
import java.util.EnumSet;

import t3.utils.Edition;

public interface License {

    NoLicense NONE_LICENSE = NoLicense.INSTANCE;
    DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    default boolean isEvaluationOver() {
        return false;
    }

    default boolean isRestricted() {
        // Restricted follows only from the two flags below, both false by default, so only an
        // implementation that overrides one of them can be restricted.
        return isEvaluationOver() || isAccountExpired();
    }

    default boolean isBlocked() {
        return false;
    }

    String getName();

    String getDisplayName();

    String getDisplayInfoString();

    default boolean isAccountExpired() {
        return false;
    }

    Object accept(LicenseVisitor licenseVisitor);

    EnumSet<Edition> getEditions();

    String toCrashReportEditionFieldText();

    default boolean isEnterprise() {
        return getEdition() == Edition.ENTERPRISE;
    }

    default boolean isPro() {
        return getEdition() == Edition.PRO;
    }

    default boolean isProfessional() {
        return getEdition() == Edition.PROFESSIONAL;
    }

    default boolean isCore() {
        return getEdition() == Edition.CORE;
    }

    default boolean isFree() {
        return getEdition() == Edition.FREE;
    }

    default boolean isRobo() {
        return getEdition() == Edition.ROBO;
    }

    default Edition getEdition() {
        // When Edition.getMostValuableOf yields nothing, CORE is reported. Because this is a
        // single value, at most one of the isX edition checks answers true for a license, even one
        // that lists several editions.
        return Edition.getMostValuableOf(getEditions()).orElse(Edition.CORE);
    }

    default boolean isNone() {
        return false;
    }

    default boolean isUnlimited() {
        return false;
    }

    default boolean isLimited() {
        return false;
    }

    default boolean isEnterpriseTimeLimited() {
        return false;
    }

    default boolean isSpecial() {
        return false;
    }

    LicenseStatus getStatus();

    default boolean isTrial() {
        return false;
    }

    default boolean isCommunity() {
        return isRobo();
    }

}
