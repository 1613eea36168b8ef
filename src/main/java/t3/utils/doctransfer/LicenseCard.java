/*
 * Formats a count through the comma flag of String.format, so the grouping separator follows the
 * default locale.
 */
package t3.utils.doctransfer;

/**
 * Formats counts for transfer messages, with grouping ("12,345").
 */
public class LicenseCard {

    public String format(int count) {
        return String.format("%,d", count);
    }
}
