/*
 * States a LicenseStatus can carry; LicenseStatus supplies the factories and predicates for each.
 */
package t3.common.license;

public enum LicenseState {
    ACTIVE,
    LICENSE_EXPIRED,
    USAGE_TOKEN_EXPIRED,
    MACHINE_LIMIT_REACHED,
    NO_SEAT,
    DISABLED_BY_USER,
    USAGE_DENIED_UNKNOWN_REASON,
    DEPRECATED_LICENSE_TYPE

}
