/*
 * Builds a plain-text report of the license situation and returns it. The report holds the app
 * version, then the effective, standalone, account-based and trial licenses from a new
 * LicenseStore. It then holds the effective, registered and trial licenses of a LicenseManager
 * created for each Edition. dumpLicense prints the part common to every license (status state and
 * title, edition names and name), then lets a DumpVisitor add type-specific lines through the same
 * writer. Everything is collected in one StringBuilder; nothing is written elsewhere.
 */
package t3.common.license;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import t3.utils.AccessChecker;
import t3.utils.Edition;

public class LicenseDumper {

    public static String dumpLicenses() {
        final LicenseStore store = new LicenseStore();
        final StringBuilder builder = new StringBuilder();
        // Every line gets a trailing newline, so the headers that begin with a newline leave a
        // blank line before their section.
        Consumer<String> writer = s -> builder.append(s + "\n");
        writer.accept(">>>>>>>>>>>>>>>>>>> BEGIN LICENSE DUMP");
        writer.accept("App-Version: " + AccessChecker.getAppVersion().toFullString());
        writer.accept(">>>>> Effective License");
        dumpLicense(writer, store.getEffectiveLicense());
        writer.accept("\n>>>>> Standalone License");
        dumpLicense(writer, store.getStandaloneLicense());
        writer.accept("\n>>>>> Account-Based License");
        dumpLicense(writer, store.getAccountBasedLicense());
        writer.accept("\n>>>>> Trial License");
        dumpLicense(writer, store.getTrialLicense());

        for (Edition edition : Edition.values()) {
            // Each manager uses the shared LicenseContext.getInstance(), so these sections show
            // that one context's stores, once per edition.
            final LicenseManager legacyManager = new LicenseManager(edition);
            writer.accept("################## LEGACY Manager for \"" + edition + "\"");
            writer.accept(">>>>> LEGACY Effective License");
            dumpLicense(writer, legacyManager.getEffectiveLicense());
            writer.accept("\n>>>>> LEGACY Registered License");
            dumpLicense(writer, legacyManager.getStandaloneLicense());
            writer.accept("\n>>>>> LEGACY Trial License");
            dumpLicense(writer, legacyManager.getTrialLicense());
        }

        writer.accept("<<<<<<<<<<<<<<<<<<< END LICENSE DUMP");
        return builder.toString();
    }

    private static void dumpLicense(Consumer<String> writer, License license) {
        final LicenseStatus status = license.getStatus();
        writer.accept("License Status: " + status.getState());
        writer.accept("Title:          " + status.getTitle());

        writer.accept("License Information:");
        // Full app names of the editions, joined by commas; an empty edition set, as NoLicense
        // returns, leaves the field blank.
        writer.accept("       > Editions :   " + String.join(", ", license.getEditions().stream().map(edition -> edition.getFullAppName()).collect(Collectors.toList()).toArray(new String[]{})));
        writer.accept("       > Name:        " + license.getName());
        license.accept(new DumpVisitor(writer));
    }
}
