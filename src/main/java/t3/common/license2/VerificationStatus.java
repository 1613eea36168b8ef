/*
 * Three states: verified, never verified, or in need of verification again.
 */
package t3.common.license2;

public enum VerificationStatus {
    VERIFIED,
    NEVER_VERIFIED,
    NEEDS_REVERIFICATION,
}
