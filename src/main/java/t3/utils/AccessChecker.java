/*
 * Keeps the program arguments, app identity and current licence in static state that the rest of
 * the program reads. The launcher calls setArguments and then initialize, which loads AppInfo and
 * the effective licence. The import and activate methods store a licence file and then refresh, so
 * later getLicense calls see the result. Feature checks combine licence validity with the edition,
 * shutdown hooks run once, and activation flags live in a lazily created property store.
 */
package t3.utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseManager;
import t3.common.license.LicenseStore;
import t3.common.license2.UsageToken;
import t3.common.license2.UsageTokenStore;
import t3.common.licensing.types.LicenseFile;
import t3.utils.achievements.AchievementTracker;
import t3.utils.ad.PropertyStore;

/**
 * The licence gate: holds the program arguments, the app's identity and the current licence.
 * <p>
 * Arguments: {@code --license <file>} names a licence file; {@code --import-license} asks to
 * import that file as a standalone licence instead of activating it as a usage token.
 */
public class AccessChecker {

    private static final AccessChecker INSTANCE = new AccessChecker();
    private static final String LICENSE_OPTION = "--license";
    private static final String IMPORT_OPTION = "--import-license";

    private static final List<Runnable> shutdownHooks = new ArrayList<>();
    private static boolean shutdownHooksRun;
    /**
     * Empty until setArguments runs, so the licence-argument methods see no arguments before then.
     */
    private static List<String> arguments = List.of();
    private static AppInfo appInfo;
    /**
     * Volatile, so a licence replaced by refreshLicense on one thread is seen by readers on other
     * threads without locking.
     */
    private static volatile License license = License.NONE_LICENSE;
    /**
     * When set, refreshLicense uses it in place of the stores' licence.
     */
    private static License testLicense;
    private static PropertyStore activationStore;

    public static AccessChecker getInstance() {
        return INSTANCE;
    }

    /**
     * The command-line arguments; the launcher hands them over before initialize.
     */
    public static void setArguments(String[] args) {
        // The copy is immutable and detached from the caller's array. List.copyOf throws
        // NullPointerException for a null element.
        arguments = List.copyOf(Arrays.asList(args));
    }

    public static void initialize() {
        // Loads the app identity eagerly, then reads and logs the effective licence once.
        getAppInfo();
        refreshLicense();
    }

    public static synchronized AppInfo getAppInfo() {
        // Lazy and synchronized, so the properties are read once even when threads race. A failed
        // load throws and leaves appInfo null, so the next call tries again.
        if (appInfo == null) {
            appInfo = AppInfo.load();
        }
        return appInfo;
    }

    public static AppInfo getAppVersion() {
        return getAppInfo();
    }

    public static AppInfo getBuildInfo() {
        return getAppInfo();
    }

    public static String getName() {
        return getAppInfo().getName();
    }

    public static String getAppName() {
        return getName();
    }

    public static String getProductName() {
        return getName();
    }

    public static String getEditionName() {
        // Depends on the licence, so the result changes whenever refreshLicense replaces it.
        return getLicense().getEdition().getFullAppName();
    }

    public static boolean isDebugMode() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case,
        // as with -D3t.debug=true.
        return Boolean.getBoolean("3t.debug");
    }

    public static boolean isDevelopmentMode() {
        return Boolean.getBoolean("3t.development");
    }

    public static synchronized void addShutdownHook(Runnable hook) {
        // Hooks added after runShutdownHooks has run are kept but never run.
        shutdownHooks.add(hook);
    }

    /**
     * Runs the hooks in the order they were added, once: later calls do nothing.
     */
    public static void runShutdownHooks() {
        List<Runnable> hooks;
        synchronized (AccessChecker.class) {
            if (shutdownHooksRun) {
                return;
            }
            shutdownHooksRun = true;
            // The hooks are copied under the lock and run outside it, so a slow hook does not hold
            // the class lock while it runs.
            hooks = new ArrayList<>(shutdownHooks);
        }
        for (Runnable hook : hooks) {
            try {
                hook.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Shutdown hook failed");
            }
        }
    }

    // region licence arguments

    public static String getLicenseArgument() {
        // Only the first "--license" counts. ["--license", "a.lic"] gives "a.lic", while
        // "--license" as the last argument gives null.
        int index = arguments.indexOf(LICENSE_OPTION);
        return index >= 0 && index + 1 < arguments.size() ? arguments.get(index + 1) : null;
    }

    public static boolean hasLicenseFileArgument() {
        String argument = getLicenseArgument();
        // A path that is missing or names a directory counts as no licence file.
        return argument != null && Files.isRegularFile(Path.of(argument));
    }

    public static boolean hasLicenseImportRequest() {
        // Both options are needed: "--import-license" alone, or with a licence path that is not a
        // regular file, is no request.
        return arguments.contains(IMPORT_OPTION) && hasLicenseFileArgument();
    }

    /**
     * Stores the licence file as the standalone licence of its edition, if it verifies.
     */
    public static void importLicense() {
        // The file is verified through LicenseFile; a null token or a null edition leaves the
        // stores unchanged.
        UsageToken token = new LicenseFile(getLicenseArgument()).getToken();
        if (token != null && token.getEdition() != null) {
            // The raw text of the file, not the parsed token, is stored as the account token. It
            // is null if the file could not be read.
            new LicenseManager(token.getEdition()).setAccountToken(readArgumentFile());
        }
        // Refreshes even when nothing was stored, so getLicense afterwards returns what the stores
        // now hold.
        refreshLicense();
    }

    /**
     * Stores the licence file as the usage token, if it verifies.
     */
    public static void activateLicenseFile() {
        UsageToken token = new LicenseFile(getLicenseArgument()).getToken();
        if (token != null) {
            UsageTokenStore.getInstance().saveUsageToken(token);
        }
        refreshLicense();
    }

    private static String readArgumentFile() {
        try {
            return Files.readString(Path.of(getLicenseArgument()));
        } catch (Exception e) {
            return null;
        }
    }

    // endregion

    // region licence state

    /**
     * A locked licence (read-only lock) cannot be replaced from the command line.
     */
    public static boolean isLicenseLocked() {
        return getLicense().isSpecial();
    }

    public static boolean isLicensed() {
        return getLicense().getStatus().isValid();
    }

    /**
     * Reads the current licence from the stores again.
     */
    public static void refreshLicense() {
        // A test licence, when set, shadows whatever the stores hold.
        license = testLicense != null ? testLicense : new LicenseStore().getEffectiveLicense();
        // Logs on every refresh, so each import, activation or recheck leaves a log line.
        Logger.info("License: {} ({})", license.getName(), license.getStatus().getTitle());
    }

    public static void recheck() {
        refreshLicense();
    }

    public static void reload() {
        refreshLicense();
    }

    public static License getLicense() {
        return license;
    }

    public static License getCurrentLicense() {
        return license;
    }

    public static License getLicenseType() {
        return license;
    }

    public static License getTrialLicense() {
        // A new LicenseStore is made on each call. The result does not change the licence that
        // getLicense returns.
        return new LicenseStore().getTrialLicense();
    }

    public static License getAccount() {
        return new LicenseStore().getAccountBasedLicense();
    }

    /**
     * The only instance method among the licence queries, reached through getInstance.
     */
    public boolean isRestricted() {
        return getLicense().isRestricted();
    }

    public static Activation getActivation() {
        // Returns a new Activation each time. It holds no state of its own and reads the licence
        // and the store on every call.
        return new Activation();
    }

    public static boolean isActivationPending() {
        // Anything but "true", ignoring case, reads as not pending.
        return Boolean.parseBoolean(activationStore().getProperty("pending", "false"));
    }

    public static void setActivationPending(boolean pending) {
        // Only true is written as text; false is written as null.
        activationStore().setProperty("pending", pending ? "true" : null);
        activationStore().save();
    }

    private static synchronized PropertyStore activationStore() {
        // Lazy and synchronized, so all callers share one store named "activation".
        if (activationStore == null) {
            activationStore = PropertyStore.forName("activation");
        }
        return activationStore;
    }

    /**
     * For tests only: the licence that the gate holds from now on, in place of the stores'.
     */
    static void setLicense(License testLicense) {
        AccessChecker.testLicense = testLicense;
        refreshLicense();
    }

    // endregion

    // region features

    /**
     * Whether the current licence is valid and its edition includes the feature.
     */
    public static boolean hasFeature(Feature feature) {
        // An invalid licence denies every feature, whatever its edition includes.
        return isLicensed() && feature.isIncludedIn(getLicense().getEdition());
    }

    /**
     * Like hasFeature; when the feature is not included, also tells the user which edition has it.
     */
    public static boolean check(Shell shell, Feature feature) {
        if (hasFeature(feature)) {
            // Only granted uses are passed to AchievementTracker.
            AchievementTracker.INSTANCE.record(feature);
            return true;
        }
        // The user sees the minimum edition for the feature and their own edition, or "none"
        // without a licence. The modal dialog blocks until closed, and then false is returned.
        MessageDialog.openInformation(shell, feature.getDisplayName(), feature.getDisplayName() + " is available in "
                + feature.getMinimumEdition().getFullAppName() + " and above. Your license: "
                + (getLicense().isNone() ? "none" : getLicense().getEdition().getFullAppName()) + ".");
        return false;
    }

    public static boolean isAllowed(Shell shell, Feature feature) {
        return check(shell, feature);
    }

    public static boolean hasAccess(Shell shell, Feature feature) {
        return check(shell, feature);
    }

    public static boolean checkAccess(Shell shell, Feature feature) {
        return check(shell, feature);
    }

    // endregion

    /**
     * What the start knows about the activation: whether a trial is in use and whether the user
     * has been told that the licence expired.
     */
    public static class Activation {

        public boolean isTrial() {
            // Read on each call, so it follows the latest refreshLicense.
            return getLicense().isTrial();
        }

        public boolean isExpiryNotified() {
            // Follows the same rule as isActivationPending: only "true", ignoring case, counts.
            return Boolean.parseBoolean(activationStore().getProperty("expiryNotified", "false"));
        }

        public void setExpiryNotified(boolean notified) {
            activationStore().setProperty("expiryNotified", notified ? "true" : null);
            activationStore().save();
        }
    }
}
