package t3.utils.telemetry;


/**
 * Facts that usage statistics are reported with: the app version, the licence type, and update
 * downloads.
 */
public enum UpdateStatistics {
    INSTANCE;

    private volatile String appVersion;
    private volatile String licenseType;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLicenseType() {
        return licenseType;
    }

    /**
     * Records a finished update download: the versions and the downloader's exit code.
     */
    public void logUpdateDownload(String fromVersion, String toVersion, Integer exitCode) {
        org.pmw.tinylog.Logger.info("Update download from {} to {} ended with exit code {}", fromVersion, toVersion, exitCode);
    }

    /** Records that the user turned Collection History on in the Preferences. */
    public void logCollectionHistoryEnabledViaPrefTabGlobally() {
        org.pmw.tinylog.Logger.info("Collection History enabled in the Preferences");
    }

    /** Records that an in-place edit of a document value began. */
    public void logInlineEditStarted() {
        org.pmw.tinylog.Logger.debug("In-place edit started");
    }

    /** Records that a connection was opened from the Quickstart page. */
    public void logOpenedConnectionFromQuickstartPage() {
        org.pmw.tinylog.Logger.info("Connection opened from the Quickstart page");
    }

    /** Records that the MongoDB Atlas link was followed. */
    public void logOpenedMongoAtlasLinkFromQuickstartPage() {
        org.pmw.tinylog.Logger.info("MongoDB Atlas link opened");
    }
}
