package t3.utils.online.updates;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Scanner;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.license.standalone.LicenseRecord;
import t3.dataman.gui.MainWindow;
import t3.utils.AccessChecker;
import t3.utils.ManagedComponent;
import t3.utils.install4j.Callback;
import t3.utils.install4j.Install4jHelper;
import t3.utils.install4j.UpdateDescriptorEntry;
import t3.utils.install4j.UserCanceledException;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferencesHub;
import t3.utils.preferences.PropertyStore;
import t3.utils.runtime.RuntimeFlags;
import t3.utils.telemetry.UpdateStatistics;
import t3.utils.swt.UiThread;

/**
 * Singleton that runs update checks and downloads and reports each outcome to its observers as an
 * UpdateEvent.
 */
public class UpdateManager extends Observable implements ManagedComponent {

    private static final UpdateManager INSTANCE;

    static {
        INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public static final String
            BACKGROUND_DOWNLOADER_ID = "743"; // Install4j Application ID

    private String
            updatesUrl, // Install4j update descriptor URL
            changelogUrl, // Changelog file URL
            urlArgument = ""; // Install4j update compiler variable for background downloader
    private PropertyStore propertyStore;
    private UpdateDescriptorEntry updateDescriptorEntry;
    private LicenseChecker licenseChecker;
    private volatile boolean isDownloadingUpdate = false;

    /**
     * Constructor
     */
    public UpdateManager() {
        // Must be set before initialize() and before any save helper runs. Every save helper skips
        // silently while this is null.
        propertyStore = PreferencesHub.getInstance().getPropertyStore("Updates");
        // After this, updateDescriptorEntry stays null until a check succeeds, so
        // getAvailableVersion() returns "" until then.
        initialize();
        updateDescriptorEntry = null;
    }

    /**
     * Gathers some basic info needed to perform update checks
     */
    private void initialize() {
        try {
            // Get values from compiler variables
            updatesUrl = Install4jHelper.getCompilerVariable("sys.updatesUrl");
            changelogUrl = Install4jHelper.getCompilerVariable("changelog_url");
            // If there are URLs provided in the JVM options, overwrite the compiler variables
            String
                    customUpdateUrl = getUrlFromJVMOptions("-DupdateUrl"),
                    customChangelogUrl = getUrlFromJVMOptions("-DchangeLogUrl");
            // The overrides apply only as a pair. If only one of -DupdateUrl or -DchangeLogUrl is
            // given, both compiler-variable URLs are kept.
            if (!customUpdateUrl.isEmpty() && !customChangelogUrl.isEmpty()) {
                updatesUrl = customUpdateUrl;
                changelogUrl = customChangelogUrl;
                // Forwarded to the background downloader by addUrlArgument, so it reads the same
                // overridden descriptor URL.
                urlArgument = "-VupdatesUrl=" + updatesUrl;
            }
            // Create the license checker
            licenseChecker = new LicenseChecker(updatesUrl);
        } catch (IOException exception) {
            // On failure the error is only logged, and the fields keep whatever was assigned
            // before the exception.
            Logger.error(exception.getMessage());
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// UPDATING IN ITS SIMPLEST ///////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Performs an automatic update check based on the update config
     */
    public void checkForUpdates() {
        // Does we even care?
        if (Boolean.TRUE.equals(RuntimeFlags.isUpdateCheckDisabled())
                || Boolean.TRUE.equals(RuntimeFlags.isUpdateCheckSuppressed())) {
            return;
        }
        // Is everything OK?
        if (propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly.");
            return;
        } else if (updatesUrl == null || changelogUrl == null) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized "
                    + "properly. Please rebuild.");
            return;
        }
        // Check the user's license first
        if (!licenseChecker.isUpdateAllowed()) {
            return;
        }
        // Get the values out of the preferences
        boolean updateOnStartup = Boolean.valueOf(propertyStore.getString("updateOnNextStartup"));
        boolean remindLater = Boolean.valueOf(propertyStore.getString("remindMeLater"));
        boolean skipVersion = Boolean.valueOf(propertyStore.getString("skipThisVersion"));
        String skippedVersion = propertyStore.getString("skippedVersion");
        // Get the current time
        LocalDateTime currentTime = LocalDateTime.now();
        // This will be the time when the next reminder should appear
        long remindMeIn = 0L;
        // Extracting unix time from the preferences
        try {
            // A missing or non-numeric value keeps 0, which is the epoch. Every current time is
            // after that, so the remind-later wait counts as already over.
            remindMeIn = Long.parseLong(propertyStore.getString("remindMeOn"));
        } catch (NumberFormatException ignored) {
            // Not a number, so do absolutely nothing
        }
        // Make a LocalDateTime instance out of the unix time extracted from the PropertyStore
        LocalDateTime remindMeDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(remindMeIn), ZoneOffset.UTC);
        // Get the possible update server entry
        try {
            updateDescriptorEntry = getUpdateDescriptorEntry();
        } catch (IOException ignored) {
            // On an automatic check, a failed server request is dropped silently. The error was
            // already logged in getUpdateDescriptorEntry.
            return;
        }
        // No update descriptor means that the current version is already up to date
        if (updateDescriptorEntry == null) {
            return;
        }
        // If "Skip this version" was clicked and the updates
        // use the same version, nothing should happen
        if (skipVersion) {
            // The skip applies to one version only. A newer version clears the flag, and the check
            // continues as if nothing was skipped.
            if (updateDescriptorEntry.getNewVersion().equals(skippedVersion)) {
                return;
            } else {
                // Else if the versions are different, clear the skipped version from the prefs
                saveSkipThisVersion(false);
            }
        }
        // If the user scheduled an update for the next startup
        // and an update is found, install it first!
        if (updateOnStartup) {
            // A scheduled startup update takes precedence over remind-later and auto-update, and
            // runs the downloader in the background.
            downloadUpdates(BACKGROUND_DOWNLOADER_ID,
                    new String[]{"-q", "-Dinstall4j.keepLog=true"},
                    true, UpdateTrigger.STARTUP);
            return;
        }
        // If the user clicked on "Remind Me Later" and the remind on time
        // hasn't passed yet, do nothing
        if (remindLater && currentTime.isBefore(remindMeDate)) {
            return;
        }
        // If the "Auto Update" preference is turned on, install the update automatically
        if (AppPreferences.getInstance().isAutoUpdateEnabled()) {
            downloadUpdates(BACKGROUND_DOWNLOADER_ID,
                    new String[]{"-q", "-Dinstall4j.keepLog=true"},
                    false, UpdateTrigger.AUTO);
        } else if (updateDescriptorEntry.isDownloaded()) {
            setChanged();
            notifyObservers(getUpdateScheduledEvent());
        } else {
            setChanged();
            notifyObservers(getUpdateReadyEvent());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// UPDATING ///////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Optimized for manual update checks
     */
    public void performManualUpdateCheck() {
        // Is everything OK?
        if (propertyStore == null) {
            Logger.error("UpdateManager: Property store wasn't initialized properly.");
            return;
        } else if (updatesUrl == null || changelogUrl == null) {
            Logger.error("UpdateManager: Install4j compiler variables weren't initialized "
                    + "properly. Please rebuild.");
            return;
        }
        // Is a download already in progress?
        if (isDownloadingUpdate) {
            setChanged();
            notifyObservers(UpdateEvent.ALREADY_DOWNLOADING_UPDATE);
            return;
        }
        // Get the possible update server entry
        try {
            updateDescriptorEntry = getUpdateDescriptorEntry();
        } catch (IOException exception) {
            setChanged();
            notifyObservers(UpdateEvent.FAILED_TO_REACH_UPDATE_SERVER);
            return;
        }
        // If the user has an expired license, notify them
        // and display the license expired dialog
        if (AccessChecker.getLicense() instanceof LicenseRecord) {
            LicenseRecord userRecord = (LicenseRecord) AccessChecker.getLicense();
            if (!licenseChecker.isLicenseValid(userRecord)) {
                setChanged();
                notifyObservers(UpdateEvent.LICENSE_EXPIRED);
                return;
            }
        }
        // No update descriptor means that the
        // current version is already up to date
        if (updateDescriptorEntry == null) {
            setChanged();
            notifyObservers(UpdateEvent.ALREADY_UP_TO_DATE);
        } else if (updateDescriptorEntry.isDownloaded()) {
            setChanged();
            notifyObservers(getUpdateScheduledEvent());
        } else {
            setChanged();
            notifyObservers(getUpdateReadyEvent());
        }
    }

    /**
     * Fetches the update descriptor from the update server
     *
     * @return Update descriptor from the update server
     * @throws IOException When something goes wrong
     */
    private UpdateDescriptorEntry getUpdateDescriptorEntry() throws IOException {
        try {
            UpdateDescriptorEntry entry = Install4jHelper.getPossibleUpdateEntry(updatesUrl);
            // Valid version? (Or operator to prevent NullPointerException)
            if (entry == null || (entry.isArchive() && !entry.isSingleBundle())) {
                return null;
            }
            return entry;
        } catch (IOException exception) {
            Logger.error(exception.getMessage());
            throw exception;
        } catch (UserCanceledException ignored) {
            Logger.debug("UpdateManager: Update checked cancelled by the user, shouldn't happen.");
            // A cancelled check returns null, so callers report it as already up to date.
            return null;
        }
    }


    /**
     * Downloads the changelog file from the URL stored in the UpdateManager instance
     *
     * @return String with the contents of the changelog
     */
    public String downloadChangelog() {
        // On a bad URL or a read error, the result holds only the lines read so far, which may be
        // "". Each line ends with "\n".
        StringBuilder builder = new StringBuilder();
        try {
            URL website = new URL(changelogUrl);
            Scanner scanner = new Scanner(website.openStream());
            while (scanner.hasNextLine()) {
                builder.append(scanner.nextLine()).append("\n");
            }
        } catch (MalformedURLException exception) { // Bad URL?
            Logger.debug("Bad changelog url");
        } catch (IOException exception) {
            Logger.error(exception.getMessage());
        }
        return builder.toString();
    }

    /**
     * Downloads updates based on the options provided
     *
     * @param applicationId ID of the Install4j downloader application
     * @param launchArgs    Launch arguments for the downloader application
     * @param background    Whether the downloader is launched in the background
     * @param trigger       What event caused this download
     */
    public void downloadUpdates(final String applicationId,
                                String[] launchArgs,
                                boolean background,
                                UpdateTrigger trigger) {
        // Set before the downloader starts, so a concurrent manual check reports
        // ALREADY_DOWNLOADING_UPDATE. Each trigger's callback clears it after logging statistics.
        isDownloadingUpdate = true;
        launchArgs = addUrlArgument(launchArgs);
        // The callback receives the downloader's exit code. 0 means success.
        Consumer<Integer> postExecution = __ -> {
        };
        switch (trigger) {
            case STARTUP:
                postExecution = __ -> {
                    // After the update has been applied, immediately restart the app
                    if (Install4jHelper.isUpdateScheduled()) {
                        saveUpdateOnNextStartup(false);
                        update();
                    }
                    UpdateStatistics.INSTANCE.logUpdateDownload(AccessChecker.getBuildInfo()
                                    .getVersion(),
                            updateDescriptorEntry.getNewVersion(),
                            __);
                    isDownloadingUpdate = false;
                };
                break;
            case AUTO:
                postExecution = __ -> {
                    // When the update is downloaded, schedule it
                    if (Install4jHelper.isUpdateScheduled()) {
                        // Clears remind-later so the scheduled notice is not held back on the next
                        // automatic check.
                        saveRemindMeLater(false);
                        setChanged();
                        notifyObservers(getUpdateScheduledEvent());
                    }
                    UpdateStatistics.INSTANCE.logUpdateDownload(AccessChecker.getBuildInfo()
                                    .getVersion(),
                            updateDescriptorEntry.getNewVersion(),
                            __);
                    isDownloadingUpdate = false;
                };
                break;
            case MANUAL:
                postExecution = __ -> {
                    // When the download is complete, display the appropriate notification
                    if (__ == 0) {
                        setChanged();
                        notifyObservers(UpdateEvent.UPDATE_DOWNLOADED);
                    } else {
                        setChanged();
                        notifyObservers(UpdateEvent.UPDATE_FAILED);
                    }
                    UpdateStatistics.INSTANCE.logUpdateDownload(AccessChecker.getBuildInfo()
                                    .getVersion(),
                            updateDescriptorEntry.getNewVersion(),
                            __);
                    isDownloadingUpdate = false;
                };
                break;
            default:
                break;
        }
        try {
            // updateDescriptorEntry must be non-null here. If it is already downloaded, the
            // downloader is skipped and the callback runs synchronously with exit code 0.
            if (!updateDescriptorEntry.isDownloaded()) {
                Install4jHelper.launchApplication(applicationId, launchArgs, background,
                        new Callback(postExecution, () -> {
                        }));
            } else {
                postExecution.accept(0);
            }
        } catch (IOException exception) {
            Logger.error(exception.getMessage());
        }
    }

    /**
     * According to the license checker, describes the event of an update ready to be installed
     *
     * @return UpdateEvent describing the event
     */
    private UpdateEvent getUpdateReadyEvent() {
        // This is a non-commercial version
        if (licenseChecker.isNonCommercial()) {
            return UpdateEvent.UPDATE_READY_NON_COMM;
        } else {
            return UpdateEvent.UPDATE_READY_COMM;
        }
    }

    /**
     * According to the license checker, describes the event of an update being scheduled
     *
     * @return UpdateEvent describing the event
     */
    private UpdateEvent getUpdateScheduledEvent() {
        // This is a non-commercial version
        if (licenseChecker.isNonCommercial()) {
            return UpdateEvent.UPDATE_SCHEDULED_NON_COMM;
        } else {
            return UpdateEvent.UPDATE_SCHEDULED_COMM;
        }
    }

    /**
     * Runs the scheduled update and closes the main window.
     */
    public void update() {
        // Closing the main window goes through the UI thread, because this callback may run on
        // another thread.
        Install4jHelper.executeScheduledUpdate(
                Arrays.asList("-q",
                        "-splash",
                        "Updating " + AccessChecker.getName() + "..."),
                true,
                () -> {
                    UiThread.execute(() -> MainWindow.getShell().close());
                }
        );
    }

    /**
     * Schedules the update, it will be performed at next app startup
     */
    public void scheduleUpdate() {
        saveUpdateOnNextStartup(true);
    }

    /**
     * "Remind Me On Next Start"
     *
     * @param keepCount Whether or not to keep the current remind me later count
     */
    public void remindMeOnNextStart(boolean keepCount) {
        if (!keepCount) {
            // The count is decremented before the flags are cleared, and only when keepCount is
            // false.
            saveDecRemindMeLaterCount();
        }
        saveSkipThisVersion(false);
        saveRemindMeLater(false);
    }

    /**
     * "Remind Me Three Days Later"
     *
     * @param keepCount Whether or not to keep the current remind me later count
     */
    public void remindMeLater(boolean keepCount) {
        if (!keepCount) {
            saveDecRemindMeLaterCount();
        }
        saveSkipThisVersion(false);
        saveRemindMeLater(true);
        // Example: if the local clock reads 10:00 now, the stored value is 10:00 three days later,
        // encoded as if it were UTC. checkForUpdates decodes it the same way.
        saveRemindMeOn(LocalDateTime.now().plusDays(3).toInstant(ZoneOffset.UTC).toEpochMilli());
    }

    /**
     * Obtains the number of times left the notification will show up before deactivating
     */
    public int getRemindMeLaterCount() {
        try {
            // The key is per build version. For version "2.1", the key is "remindMeCount2.1", so
            // each new version starts again at 3.
            String remindMeCountKey = "remindMeCount" + AccessChecker.getBuildInfo().getVersion();
            return Integer.parseInt(propertyStore.getString(remindMeCountKey));
        } catch (NumberFormatException ignored) {
            // A missing or non-numeric count means the full 3 reminders remain.
            return 3;
        }
    }

    /**
     * "Skip this version"
     */
    public void skipThisVersion() {
        saveSkipThisVersion(true);
        // Needs a non-null updateDescriptorEntry, so a check must have found an update first.
        saveSkippedVersion(updateDescriptorEntry.getNewVersion());
    }

    //*********//
    // Helpers //
    //*********//
    // Here, the property store is saved after every property change //

    private void saveUpdateOnNextStartup(boolean value) {
        if (propertyStore != null) {
            propertyStore.setBoolean("updateOnNextStartup", value);
            propertyStore.save();
        }
    }

    private void saveRemindMeLater(boolean value) {
        if (propertyStore != null) {
            propertyStore.setBoolean("remindMeLater", value);
            propertyStore.save();
        }
    }

    /**
     * Saves the last remind later time
     *
     * @param time Unix time when the reminder window should appear, in milliseconds
     */
    private void saveRemindMeOn(long time) {
        if (propertyStore != null) {
            propertyStore.setLong("remindMeOn", time);
            propertyStore.save();
        }
    }

    private void saveDecRemindMeLaterCount() {
        if (propertyStore != null) {
            // Example: a fresh count of 3 is stored as 2. This method sets no lower bound.
            int newCount = getRemindMeLaterCount() - 1;
            String remindMeCountKey = "remindMeCount" + AccessChecker.getBuildInfo().getVersion();
            propertyStore.setInt(remindMeCountKey, newCount);
            propertyStore.save();
        }
    }

    private void saveSkipThisVersion(boolean value) {
        if (propertyStore != null) {
            propertyStore.setBoolean("skipThisVersion", value);
            propertyStore.save();
        }
    }

    private void saveSkippedVersion(String value) {
        if (propertyStore != null) {
            propertyStore.setString("skippedVersion", value);
            propertyStore.save();
        }
    }

    /**
     * If there is an update available, this will return its version
     *
     * @return Number of the version available
     */
    public String getAvailableVersion() {
        if (updateDescriptorEntry == null) {
            return "";
        } else {
            return updateDescriptorEntry.getNewVersion();
        }
    }

    /**
     * Searches the JVM options for an argument based on the
     * passed in string
     *
     * @param name String with arguments' prefix
     * @return URL, or an empty string
     */
    private String getUrlFromJVMOptions(String name) {
        // Get JVM arguments //
        List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
        // Get the argument with the specified name //
        String argument = arguments.stream()
                .filter(str -> str.startsWith(name))
                .findFirst()
                .orElse("");
        // Return just the URL, not the "-D<someUrl>="
        return argument.substring(argument.indexOf('=') + 1);
    }

    /**
     * Adds an URL argument used by Install4j compiler variable
     *
     * @return Input args appended with the argument
     */
    private String[] addUrlArgument(String[] inputArgs) {
        // No URL argument present //
        if (urlArgument == null || urlArgument.isEmpty()) {
            return inputArgs;
        }
        // Copy of the array, added 1 length //
        String[] result = new String[inputArgs.length + 1];
        // Copy all elements to the new array //
        for (int element = 0; element < inputArgs.length; element++) {
            result[element] = inputArgs[element];
        }
        // Put the URL argument as last //
        result[result.length - 1] = urlArgument;
        return result;
    }
}
