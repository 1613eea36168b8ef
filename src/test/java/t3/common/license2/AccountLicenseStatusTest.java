/*
 * Checks the title and the valid, denied, warning and unlicensed flags that
 * `AccountLicense.getStatus` derives from a usage token's parameters. `status` starts from the
 * parameters of an active PRO licence L-42 and applies the per-case changes. The cases show which
 * condition wins when several apply.
 */
package t3.common.license2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import t3.common.lic2.CertParameter;
import t3.common.license.License;
import t3.common.license.LicenseStatus;

class AccountLicenseStatusTest {

    private final TestTokens issuer = new TestTokens("issuer");

    /**
     * Needed because the `issuer` field initializer can throw a checked exception. Java then
     * requires every constructor to declare it.
     */
    AccountLicenseStatusTest() throws Exception {
    }

    private LicenseStatus status(Map<CertParameter, String> changes) throws Exception {
        Map<CertParameter, String> parameters = new EnumMap<>(CertParameter.class);
        parameters.put(CertParameter.HAS_LICENSE, "true");
        parameters.put(CertParameter.LICENSE_ID, "L-42");
        parameters.put(CertParameter.EDITION_V1, "PRO");
        parameters.put(CertParameter.USAGE_GRANTED, "true");
        parameters.put(CertParameter.LICENSE_EXPIRES, LocalDate.now().plusDays(30).toString());
        parameters.put(CertParameter.TOKEN_EXPIRES, Instant.now().plusSeconds(3600).toString());
        parameters.putAll(changes);
        // An empty string in `changes` drops the key, which is how a case removes a baseline
        // parameter such as the edition.
        parameters.values().removeIf(String::isEmpty);
        return new AccountLicense(issuer.issue(parameters)).getStatus();
    }

    @Test
    void statusTextsFollowTheTokenInPriorityOrder() throws Exception {
        LicenseStatus active = status(Map.of());
        assertEquals("License L-42", active.getTitle());
        assertTrue(active.isValid());

        // Both expired and without an edition, yet the title names the expiry and the status is
        // not denied. Expiry is reported ahead of "No seat assigned".
        LicenseStatus expired = status(Map.of(CertParameter.LICENSE_EXPIRES, "2024-03-03", CertParameter.EDITION_V1, ""));
        assertEquals("License expired on March 3, 2024", expired.getTitle());
        assertFalse(expired.isValid());
        assertFalse(expired.isDenied());
        // An auto-renewing licence ignores its passed expiry date.
        assertEquals("License L-42", status(Map.of(CertParameter.LICENSE_EXPIRES, "2024-03-03", CertParameter.IS_AUTO_RENEWING, "true")).getTitle());

        assertEquals("Update required", status(Map.of(CertParameter.IS_NON_COMMERCIAL, "true")).getTitle());
        // A token expiry already in the past asks the user to go online.
        assertEquals("Please go online", status(Map.of(CertParameter.TOKEN_EXPIRES, "2024-01-01T00:00:00Z")).getTitle());

        // Hitting the machine limit only warns; usage is not denied.
        LicenseStatus machines = status(Map.of(CertParameter.USAGE_DENIED_REASON, "MACHINE_LIMIT_REACHED"));
        assertEquals("License is being used in too many computers", machines.getTitle());
        assertTrue(machines.isWarning());
        assertFalse(machines.isDenied());

        // With only the edition removed, the missing seat is reported and usage is denied.
        LicenseStatus noSeat = status(Map.of(CertParameter.EDITION_V1, ""));
        assertEquals("No seat assigned", noSeat.getTitle());
        assertTrue(noSeat.isDenied());
        assertTrue(status(Map.of(CertParameter.USAGE_GRANTED, "false")).isDenied());

        // The built-in `NONE_LICENSE` reports itself as unlicensed.
        assertEquals("You have no license installed yet.", License.NONE_LICENSE.getStatus().getTitle());
        assertTrue(License.NONE_LICENSE.getStatus().isUnlicensed());
    }
}
