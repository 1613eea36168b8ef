/*
 * Checks, over all four combinations of the first two flags, that shouldShowExpiryDialog returns
 * exactly its third argument, so that argument alone decides.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LicenseExpiryPolicyTest {

    @Test
    void anInvalidLicenceAlwaysShowsTheDialog() {
        for (boolean notified : new boolean[]{false, true}) {
            for (boolean trial : new boolean[]{false, true}) {
                assertTrue(LicenseExpiryPolicy.shouldShowExpiryDialog(notified, trial, true));
                assertFalse(LicenseExpiryPolicy.shouldShowExpiryDialog(notified, trial, false));
            }
        }
    }
}
