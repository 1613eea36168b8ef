/*
 * Wraps the licence checks that are made before an update is offered or installed, and holds the
 * update URL, which must be present. Each check reads the global licence state from AccessChecker
 * at call time, so the results follow licence changes without a new checker.
 */
package t3.utils.online.updates;

import java.io.IOException;

import t3.common.license.standalone.LicenseRecord;
import t3.utils.AccessChecker;

/**
 * Decides from the current licence whether updates may be installed: only with a valid licence,
 * and for a licence key only while it is valid.
 */
class LicenseChecker {
    private final String updatesUrl;

    LicenseChecker(String updatesUrl) throws IOException {
        // A null URL makes construction fail, so a checker exists only when there is a place to
        // fetch updates from.
        if (updatesUrl == null) {
            throw new IOException("No update URL");
        }
        this.updatesUrl = updatesUrl;
    }

    boolean isUpdateAllowed() {
        return AccessChecker.isLicensed();
    }

    boolean isLicenseValid(LicenseRecord record) {
        return record.getStatus().isValid();
    }

    /** A non-commercial licence gets the non-commercial update notices. */
    boolean isNonCommercial() {
        return AccessChecker.getLicense().isBlocked();
    }
}
