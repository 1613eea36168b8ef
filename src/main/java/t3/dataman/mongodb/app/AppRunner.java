/*
 * Starts the desktop GUI application and runs it on the calling thread. run() starts state restore
 * and script engine startup in the background, then creates the SWT display and shell and settles
 * licensing. It then opens the main window, starts background services and pumps the event loop
 * until the main shell is disposed. The display, shell, main window, session and main thread are
 * kept in static fields so the static license, dialog and offloading helpers can reach them, which
 * means those helpers expect run() to have set them. Cleanup is collected step by step through
 * AccessChecker.addShutdownHook and executed after the loop ends; several license paths end the
 * process with System.exit.
 */
package t3.dataman.mongodb.app;

import com.google.common.base.Strings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.Policy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.errors.reporting.ExceptionReporter;
import t3.common.license.License;
import t3.common.license.LicenseStore;
import t3.common.license2.LicenseManager;
import t3.common.licensing.types.LicenseFile;
import t3.common.license.trial.TrialLicense;
import t3.connections.api.ConnectionService;
import t3.connections.impl.DefaultConnectionService;
import t3.dataman.gui.announce.NoticeService;
import t3.dataman.gui.MainWindow;
import t3.dataman.gui.activation.ActivationWizard;
import t3.dataman.gui.activation.expiry.LicenseExpiredDialog;
import t3.dataman.gui.notifications.push.PushNotificationService;
import app.db.secure.CryptoException;
import app.db.secure.KeyedCipher;
import t3.history.rules.CaptureRules;
import t3.history.store.local.paths.HistoryPaths;
import t3.jobs.DocumentController;
import t3.jobs.JobRunner;
import t3.mcp.McpServerInstaller;
import t3.mcp.NodeRuntime;
import app.resource.ResourcePositionCache;
import elderex.cache.FolderCache;
import elderex.cache.ResourceCache;
import elderex.model.ApplicationLifecycle;
import t3.resources.sync.ResourceSyncService;
import t3.startup.StartupTasks;
import t3.utils.AccessChecker;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.LicenseExpiryPolicy;
import t3.utils.NamedThread;
import t3.utils.OsUtils;
import t3.utils.PluralUtils;
import t3.utils.EldeRexFeatures;
import t3.utils.UiInitializer;
import t3.utils.analytics.UsageTracker;
import t3.utils.bundles.OldBundleCleaner;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.connman.ConnectionSettingsService;
import t3.utils.connman.version.ParsedVersion;
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.crypto.StringEncryptor;
import t3.utils.crypto.ui.PasswordDialogs;
import t3.utils.gui.FontUtils;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationLevel;
import t3.utils.gui.dialogs.notifications.UpdateNotification;
import t3.utils.gui.preferences.PreferencesDialog;
import t3.common.account.AccountManager;
import t3.utils.gui.preferences2.SettingsCategory;
import t3.utils.gui.dialogs.preferences.registry.ActivityRegistry;
import t3.utils.gui.styles.ControlStyle;
import t3.utils.gui.styles.ControlStyles;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.wizard.LoginDialog;
import t3.utils.gui.wizard.PageSize;
import t3.utils.online.updates.UpdateManager;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.state.StatePreferences;
import t3.utils.state.BackgroundServices;
import t3.utils.state.SessionStateStore;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.monitor.NativeDisplayHolder;
import t3.utils.telemetry.TelemetryClient;
import t3.utils.telemetry.TelemetryFileLogger;
import t3.utils.telemetry.UpdateStatistics;
import t3.utils.typescript.TypeScriptEngine;

/**
 * All members are static, so the UI objects created by one run() call are shared process-wide
 * through this class.
 */
public class AppRunner {
    /**
     * True only while showLicenseDialog has its activation dialog open; if that dialog is
     * cancelled the process exits before the flag is reset.
     */
    private static boolean licenseDialogShown;
    /**
     * Created in finishInit and disposed at the very end of run(); null until finishInit has run.
     */
    private static AppSession session;
    /**
     * The thread that called run(); the uncaught-exception handler and runOffloadedCancellable
     * compare against it to detect the UI thread.
     */
    private static Thread mainThread;
    private static Display display;
    private static Shell shell;
    private static MainWindow mainWindow;

    // Set once refreshLicenseState() has found the flag unset and expanded the navigator
    private static boolean cachedLicenseFlagSet = false;
    // Remember the value of license flag to use it in isCachedLicenseFlag()
    private static boolean cachedLicenseFlag;

    /**
     * Button index 0 of the encryption dialog, passed as its default button and also compared
     * against the response to mean "update".
     */
    private static final int DEFAULT_VALUE = 0;

    static {
        // Registers the BouncyCastle JCE provider when the class is first loaded, so it is present
        // before any code in run() performs provider lookups.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Blocks until the main shell is disposed, so it must be called on the thread meant to own the
     * SWT Display; the Display is created here and SWT ties it to its creating thread.
     */
    public static void run() {
        mainThread = Thread.currentThread();

        // Log uncaught exceptions; those on the main thread are also reported
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t == mainThread) {
                ExceptionReporter.INSTANCE.handleCaughtException(e);
            }
            // Logging happens for every thread, after the main-thread report.
            Logger.error(e, "Uncaught exception on thread {}", t.getName());
        });

        AccessChecker.initialize();

        // State restore runs on the common pool so it overlaps with display creation and the
        // license checks; it is joined before the event handlers are set up.
        CompletableFuture<Void> restoringState = restoreStateAsync();

        // The engine callback is attached before anything else waits on the engine, so its startup
        // time is measured from this point.
        installScriptEngineStartup();
        AccessChecker.addShutdownHook(AppRunner::shutdownScriptEngine);

        if (OsUtils.isWindows()) {
            Display.setAppName("ExampleLabs.NimbusDesk");
        } else {
            Display.setAppName(AccessChecker.getAppName());
        }

        // The theme is chosen before the Display exists so that apply() below can use it on the
        // new display.
        ThemeManager.INSTANCE.setTheme(AppPreferences.getInstance().getTheme());

        // Stays null outside debug mode; the monitor code and the cleanup after the event loop
        // both check for that.
        NativeDisplayHolder nativeDisplay = null;
        if (AccessChecker.isDebugMode()) {
            nativeDisplay = new NativeDisplayHolder();
            display = nativeDisplay.getDisplay();
        } else {
            display = new Display();
        }
        ThemeManager.INSTANCE.apply(display);

        logDpi(display);

        // Only the exact value "true" throws; an unset, blank or any other value lets startup
        // continue.
        if (StringUtils.isNotBlank(System.getProperty("3t.force-crash"))
                && System.getProperty("3t.force-crash").equals("true")) {
            throw new RuntimeException("Forced RuntimeException");
        }

        FontUtils.loadFonts();
        shell = new Shell(display, SWT.SHELL_TRIM);
        // Password dialogs need a parent, so the shell is created before anything that may prompt
        // for a password.
        PasswordDialogs.setParentShell(shell);
        // Runs synchronously on this thread; any failure is only logged and startup goes on.
        installMcpServer();
        StartupTasks.getInstance().runAll();

        checkLicenseOnStartup();

        // Waits for the background restore; if that task threw, join rethrows it here wrapped in a
        // CompletionException.
        restoringState.join();

        setupEventHandlers();

        // Lifecycle start runs in parallel with session and window setup and is joined inside
        // finishInit before the license check.
        CompletableFuture<Void> startedLifeCycle =
                CompletableFuture.runAsync(ApplicationLifecycle.INSTANCE::start);
        AccessChecker.addShutdownHook(ApplicationLifecycle.INSTANCE::onApplicationShutdown);

        // Clearing happens before start() so that, with restore disabled, the store begins empty
        // instead of replaying the previous session.
        if (!StatePreferences.getInstance().isRestoreStateEnabled()) {
            SessionStateStore.getInstance().clear();
        }
        SessionStateStore.getInstance().start();
        AccessChecker.addShutdownHook(SessionStateStore.getInstance()::stop);

        ConnectionSettingsService.INSTANCE.loadSharedResourcesSettings();

        // The property is set before the main window and its contents are created.
        disableWebViewDialog();

        mainWindow = MainWindow.create(shell);

        initAppIdentity();
        // finishInit joins the lifecycle future and may show the modal license dialog, so it must
        // come after the main window exists.
        finishInit(startedLifeCycle);
        monitorNativeResources(nativeDisplay);
        installErrorHandlers();

        // Any exception from the migration is logged and the process exits with status -1, so the
        // window is never opened with the old algorithm still configured.
        try {
            migrateEncryption(display);
        } catch (Exception e) {
            Logger.error(e, "Unexpected exception while updating the encryption.");
            System.exit(-1);
        }

        mainWindow.open();

        checkTrialEnd();
        // The stored welcome date gates this, and showFreeEditionWelcome stores it, so the
        // Free-edition welcome appears only once.
        if (AccessChecker.getLicense().getEdition() == Edition.FREE && AppPreferences.getInstance().getFreeWelcomeShownDate() == null) {
            showFreeEditionWelcome();
        }
        if (AppPreferences.getInstance().isShowQuickstartPage()) {
            mainWindow.openQuickstart();
        }
        startBackgroundSchedulers();

        BackgroundServices.INSTANCE.start();
        BackgroundServices.INSTANCE.schedule(UpdateManager.getInstance()::checkForUpdates);
        BackgroundServices.INSTANCE.schedule(NoticeService::checkNotices);
        AccessChecker.addShutdownHook(BackgroundServices.INSTANCE::stop);

        System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");

        startOldBundleCleaner();

        Logger.info("Application startup took " + (System.currentTimeMillis() - Studio3TApp.startTimeMillis) + "ms");

        startCaptureServices();

        if (EldeRexFeatures.PUSH_NOTIFICATIONS.isEnabled()) {
            PushNotificationService.start();
        }

        // main event loop
        try {
            while (!shell.isDisposed()) {
                pumpEvents();
            }
        } catch (Throwable e) {
            ExceptionReporter.getInstance().handleCaughtException(e);
        }

        // In debug mode the monitor is stopped and its display disposed before the shutdown hooks
        // run.
        if (AccessChecker.isDebugMode() && nativeDisplay != null) {
            nativeDisplay.stopMonitor();
            nativeDisplay.disposeDisplay();
        }

        // Hooks run before the session and display are disposed, so they can still use both.
        AccessChecker.runShutdownHooks();
        session.dispose();
        display.dispose();
    }

    /**
     * The document controller must be initialized before its scheduler starts; the job runner's
     * stop is registered as a shutdown hook.
     */
    private static void startBackgroundSchedulers() {
        DocumentController.getInstance().initialize();
        DocumentController.getInstance().startScheduler();
        JobRunner.INSTANCE.start();
        AccessChecker.addShutdownHook(JobRunner.INSTANCE::stop);
    }

    private static void disableWebViewDialog() {
        if (OsUtils.isWindows()) {
            // Suppress the dialog shown when WebView is unavailable
            System.setProperty("org.eclipse.swt.browser.DisableWebViewUnavailableDialog", "true");
        }
    }

    /**
     * Order matters: the session is created and started and the window contents built before the
     * license check, because showLicenseDialog positions itself on the main shell and
     * refreshLicenseState reads the navigator. The lifecycle future is joined first so the license
     * check sees a started lifecycle, and the saved window state is restored only after licensing
     * is settled.
     */
    private static void finishInit(CompletableFuture<Void> startedLifeCycle) {
        session = new AppSession(mainWindow);
        UiInitializer.initialize();
        session.start();
        mainWindow.createContents();

        startedLifeCycle.join();
        checkLicense();

        mainWindow.restoreState();

        initTelemetry();
        LicenseManager.getInstance().startPeriodicRefresh();

        ConnectionManager connectionManager = session.getConnectionManager();
        // The manager is published globally before the connection service wraps it; the refresh
        // handler lets the service rebuild the navigator's connection list later.
        ConnectionManagerHolder.set(connectionManager);
        ConnectionService connectionService = new DefaultConnectionService(connectionManager);
        connectionService.setRefreshHandler(() -> mainWindow.refreshConnections(MainWindow.getShell()));
        mainWindow.setConnectionService(connectionService);
        // the navigator was built before the connections were at hand
        mainWindow.refreshConnections(MainWindow.getShell());
        Logger.info("DPI resolution:  " + Display.getDefault().getDPI().y);
        // Routes JFace status logging to tinylog; only ERROR and WARNING are written, and every
        // other severity is dropped because the switch has no other cases.
        Policy.setLog(status -> {
            switch (status.getSeverity()) {
                case IStatus.ERROR -> Logger.error(status.getException(), status.getMessage());
                case IStatus.WARNING -> Logger.warn(status.getException(), status.getMessage());
            }
        });
    }

    /**
     * Both handlers end by disposing the main shell, which makes the loop condition in run() false
     * so that run() continues with its cleanup. The error handler first disposes the active tab's
     * composite and runs the shutdown hooks. The runtime-exception handler instead marks the
     * window to skip saving its state.
     */
    private static void installErrorHandlers() {
        display.setErrorHandler(throwable -> {
            mainWindow.getContentPane().getActiveTab().getComposite().dispose();
            AccessChecker.runShutdownHooks();
            ExceptionReporter.getInstance().handleCaughtException(throwable);

            MainWindow.getShell().dispose();
        });

        display.setRuntimeExceptionHandler(throwable -> {
            ExceptionReporter.getInstance().handleCaughtException(throwable);
            mainWindow.setSkipSaveState(true);

            MainWindow.getShell().dispose();
        });
    }

    /**
     * Installs only when needed and only on aarch64 or Windows; exceptions from locating Node or
     * installing are logged and ignored.
     */
    private static void installMcpServer() {
        if (shouldInstallMcpServer()) {
            try {
                String nodePath = NodeRuntime.findNodePath();
                new McpServerInstaller(nodePath).install();
            } catch (Exception e) {
                Logger.error(e, "Mongo MCP server installation failed: {}", e.getMessage());
            }
        }
    }

    private static boolean shouldInstallMcpServer() {
        return McpServerInstaller.isInstallNeeded() && (OsUtils.isAarch64() || OsUtils.isWindows());
    }

    /**
     * The monitor is shown only when all three hold: debug mode, a native display holder, and the
     * system property set to any value.
     */
    private static void monitorNativeResources(NativeDisplayHolder nativeDisplay) {
        if (!AccessChecker.isDebugMode() || nativeDisplay == null || System.getProperty("showSwtNativeResourceMonitor") == null) {
            return;
        }

        // Deferred with runAsync, so it appears once the event loop is pumping and the main shell
        // exists; the prefix passed in limits what the monitor shows.
        SwtUtils.runAsync(() -> nativeDisplay.showMonitor(MainWindow.getShell(), Collections.singleton("t3.")));
    }

    private static void setupEventHandlers() {
        FolderCache.INSTANCE.setupEventHandler();
        ResourceCache.INSTANCE.setupEventHandler();
        ResourcePositionCache.INSTANCE.setupEventHandler();
        ResourceSyncService.INSTANCE.setupEventHandler();
    }

    /**
     * Debug runs use a separate state directory, so they don't read or overwrite normal session
     * state. The error dialog is posted with runAsync because this code runs off the UI thread, so
     * it only appears once the event loop runs. The timing is logged at debug level.
     */
    private static CompletableFuture<Void> restoreStateAsync() {
        return CompletableFuture.runAsync(() -> {
            Path stateDirectoryPath = AppPaths.resolve(AccessChecker.isDebugMode() ? "state.debug" : "state");
            StopWatch stopWatch = StopWatch.createStarted();
            SessionStateStore.initialize(stateDirectoryPath);
            if (SessionStateStore.getInstance().hasRestoreFailed()) {
                SwtUtils.runAsync(() -> MessageDialog.openError(
                        MainWindow.getShell(),
                        "Could not restore last session",
                        "Nimbus Desk failed to read the saved state of your last session. This has most probably been caused by Nimbus Desk not terminating normally. Please excuse the inconvenience."));
            }

            stopWatch.stop();
            Logger.debug("Initializing state took {} ms", stopWatch.getTime(TimeUnit.MILLISECONDS));
        });
    }

    /**
     * Does nothing unless CaptureRules is enabled; otherwise it starts the recorder, checks the
     * history size and registers three activity bindings.
     */
    private static void startCaptureServices() {

        if (CaptureRules.isEnabled()) {
            CaptureRules.startRecorder();

            checkCollectionHistorySize();

            ActivityRegistry.register(new MaskingRuleBinding());
            ActivityRegistry.register(new HistoryActivityBinding());
            ActivityRegistry.register(new CaptureActivityBinding());
        }
    }

    /**
     * Exactly one of three branches runs. It imports a requested license, or activates a valid
     * license file argument, both only when the license is not locked. Otherwise it saves the raw
     * license argument to preferences.
     */
    private static void checkLicenseOnStartup() {
        if (AccessChecker.hasLicenseImportRequest() && !AccessChecker.isLicenseLocked()) {
            AccessChecker.importLicense();
        } else if (AccessChecker.hasLicenseFileArgument() && !AccessChecker.isLicenseLocked()) {
            LicenseFile licenseFile = new LicenseFile(AccessChecker.getLicenseArgument());
            if (licenseFile.isValid()) {
                AccessChecker.activateLicenseFile();
            }
        } else {
            AppPreferences.getInstance().setLicenseArgument(AccessChecker.getLicenseArgument());
            AppPreferences.getInstance().save();
        }

        // installLicense gets 4 * 2500 = 10000 when unlicensed and 4000 when already licensed.
        if (!AccessChecker.isLicensed()) {
            LicenseManager.getInstance().installLicense(4 * 2500);
        } else {
            LicenseManager.getInstance().installLicense(4000);
        }

        AccessChecker.refreshLicense();

        // If activation is still pending without a license, the pending flag is cleared and the
        // license is refreshed again so the cleared state is reflected.
        if (!AccessChecker.isLicensed() && AccessChecker.isActivationPending()) {
            AccessChecker.setActivationPending(false);
            AccessChecker.refreshLicense();
        }
    }

    /**
     * Only runs when the stored algorithm is AES_CBC. Response 0 switches the preference to
     * AES_GCM, then converts proxy passwords and rotates keyed-cipher keys from the CBC encryptor
     * to the GCM one. Any other response exits with status -1. A CryptoException propagates to
     * run(), which also exits.
     */
    private static void migrateEncryption(Display display) throws CryptoException {
        if (AppPreferences.getInstance().getEncryptionAlgorithm().equals(EncryptionAlgorithm.AES_CBC)) {
            int response = ErrorDialog.open(display.getActiveShell(),
                    "Encryption",
                    "To ensure your passwords and incremental execution states are securely stored, we have updated our encryption algorithm. "
                            + "Once updated, you will not be able to use them if you install version 2023.2 of Nimbus Desk or older.\n\n"
                            + "So that your data will be protected with our newest security encryption, you must update now to use Nimbus Desk.",
                    2,
                    new String[]{" Update encryption and continue ", "Exit Nimbus Desk"},
                    DEFAULT_VALUE);

            if (response == DEFAULT_VALUE) {
                AppPreferences.getInstance().setEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM);
                t3.utils.preferences.network.ProxyConfig.getInstance().convertPasswords(
                        StringEncryptor.forAlgorithm(EncryptionAlgorithm.AES_CBC), StringEncryptor.forAlgorithm(EncryptionAlgorithm.AES_GCM));
                KeyedCipher.rotateKeys(StringEncryptor.forAlgorithm(EncryptionAlgorithm.AES_CBC), StringEncryptor.forAlgorithm(EncryptionAlgorithm.AES_GCM));
            } else {
                System.exit(-1);
            }
        }
    }

    /**
     * Warns only when capture is enabled, the history root exists, neither clearing option is on,
     * and the size exceeds 1024 * 1024 * 1024 = 1,073,741,824 bytes. For example, a 2 GiB folder
     * with both options off shows the dialog, while a 900 MiB folder does not. Any exception,
     * including one from sizing the directory, is only logged.
     */
    private static void checkCollectionHistorySize() {
        try {
            if (CaptureRules.isEnabled() && Files.exists(HistoryPaths.ROOT)) {
                long directorySize = FileUtils.sizeOfDirectory(HistoryPaths.ROOT.toFile());

                if (!AppPreferences.getInstance().isCollectionHistoryClearedOnExit() && !AppPreferences.getInstance().isCollectionHistoryClearedPeriodically()) {
                    if (directorySize > (1024 * 1024 * 1024)) {
                        String size = PluralUtils.formatSize(directorySize);

                        int response = ErrorDialog.openWithToggle(
                                getShell(),
                                "Collection History",
                                "Size of Collection History is " + size + ". We recommend clearing this data or adjusting the clearing options in the Collection History preferences.",
                                2, "CollectionHistoryInformationSizeOfFolderIsHuge", new String[]{"Open Preferences", IDialogConstants.OK_LABEL},
                                0,
                                1
                        );

                        // Button 0 is "Open Preferences"; the toggle key lets the user suppress
                        // this dialog in later runs.
                        if (response == 0) {
                            PreferencesDialog.open(getShell(), SettingsCategory.COLLECTION_HISTORY);
                        }
                    }
                }
            }
        } catch (Exception e) {

            Logger.error(e);
        }
    }

    private static void startOldBundleCleaner() {
        // Runs on its own thread and is never joined, so startup doesn't wait for the cleanup.
        new NamedThread(OldBundleCleaner.createTask(), "oldBundleCleaner").start();
    }

    /**
     * Shows the activation dialog if there is no license type, the current control style is
     * invalid, or the style is incompatible with the state preferences. The expiry check runs
     * afterwards in every case.
     */
    public static void checkLicense() {
        if (!AccessChecker.isLicensed()) {
            AccessChecker.refreshLicense();
        }

        ControlStyle style = ControlStyles.getInstance().getCurrentStyle();
        boolean showDialog = AccessChecker.getLicenseType().isNone() || !style.isValid() || !StatePreferences.getInstance().isCompatible(style);

        if (showDialog) {
            showLicenseDialog();
        }

        checkLicenseExpiry();
    }

    /**
     * The dialog is 646x394 scaled for DPI and centered horizontally on the main shell. Its top
     * sits two thirds of its height above the parent's center, clamped inside the parent. Example:
     * parent y=0, height=800, dialog height 394 gives 400 - 262 = 138, inside the range 0..406. A
     * non-zero return cancels the wizard and exits with -1.
     */
    public static void showLicenseDialog() {
        licenseDialogShown = true;
        refreshLicenseState();

        ActivationWizard wizard = new ActivationWizard();
        LoginDialog loginDialog = new ActivationDialog(shell, wizard, PageSize.NONE, OsUtils.isWindows(), false, false, wizard);

        int width = SwtUtils.scaleWidth(646);
        int height = SwtUtils.scaleHeight(394);

        loginDialog.setSize(width, height);

        Rectangle parentBounds = MainWindow.getShell().getBounds();
        Point parentCenter = Geometry.centerPoint(parentBounds);

        int x = parentCenter.x - width / 2;
        int y = parentCenter.y - height * 2 / 3;
        y = Math.max(parentBounds.y, Math.min(y, parentBounds.y + parentBounds.height - height));

        loginDialog.setLocation(x, y);

        if (loginDialog.open() != 0) {
            wizard.cancel();
            System.exit(-1);
        }

        // Reached only when the dialog returned 0, since every other result exits above.
        licenseDialogShown = false;

        AccessChecker.refreshLicense();
    }

    /**
     * LicenseExpiryPolicy decides from three inputs: whether expiry was already notified, whether
     * the activation is a trial, and whether the license status is invalid.
     */
    public static void checkLicenseExpiry() {
        boolean currentLicenseFlag = AccessChecker.getActivation().isTrial();
        boolean shownFlag = AccessChecker.getActivation().isExpiryNotified();
        boolean licenseInvalid = !AccessChecker.getLicense().getStatus().isValid();

        if (LicenseExpiryPolicy.shouldShowExpiryDialog(shownFlag, currentLicenseFlag, licenseInvalid)) {
            refreshLicenseState();

            LicenseExpiredDialog dialog = new LicenseExpiredDialog(MainWindow.getShell());
            handleLicenseDialogResult(dialog.open());
        }
    }

    /**
     * Result 2 logs the user out, refreshes the license, closes the current window's connections
     * if a window exists, and reopens the activation dialog. Any other result ends the process
     * with status 0.
     */
    private static void handleLicenseDialogResult(int result) {
        if (result == 2/* Log out requested from dialog */) {
            AccountManager.INSTANCE.logUserOut();

            AccessChecker.refreshLicense();

            MainWindow current = MainWindow.getInstance();

            if (current != null) {
                current.closeAllConnections();
            }

            showLicenseDialog();
        } else {
            System.exit(0);
        }
    }

    public static boolean isLicenseDialogShown() {
        return licenseDialogShown;
    }

    /**
     * On calls before the flag is set, records whether the navigator is expanded, then resets the
     * layout. If it was collapsed, it expands it once and sets the flag, so later calls neither
     * re-read nor expand. If it was already expanded, the flag stays unset and each call re-reads
     * it.
     */
    public static void refreshLicenseState() {
        if (!cachedLicenseFlagSet) {
            cachedLicenseFlag = mainWindow.getNavigator().isExpanded();
        }

        mainWindow.resetLayout();

        if (!cachedLicenseFlag && !cachedLicenseFlagSet) {
            cachedLicenseFlagSet = true;
            mainWindow.getNavigator().expand();
        }
    }

    /**
     * Returns the navigator state recorded before any forced expand; false until
     * refreshLicenseState has first run.
     */
    public static boolean isCachedLicenseFlag() {
        return cachedLicenseFlag;
    }

    /**
     * Returns at once when the last version run is at least the fixed version built below.
     * Otherwise the trial counts as ended only when the stored license is a TrialLicense, the
     * activation is a trial, no trial-end notice date is stored, and the end date is before today.
     */
    private static void checkTrialEnd() {
        ParsedVersion lastVersionRun = AppPreferences.getInstance().getLastVersionRun();
        ParsedVersion expiryVersion = ParsedVersion.of(2023, 4, 0);
        boolean isExpiryVersion = lastVersionRun.isAtLeast(expiryVersion);

        if (isExpiryVersion) {
            return;
        }

        LicenseStore licenseStore = new LicenseStore();
        AppPreferences prefs = AppPreferences.getInstance();

        LocalDate today = LocalDate.now();
        boolean isTrialEnded = false;
        License license = licenseStore.getLicense();
        if (license instanceof TrialLicense trial) {
            LocalDate trialEnd = trial.getEndDate();
            isTrialEnded = AccessChecker.getActivation().isTrial()
                    && Strings.isNullOrEmpty(prefs.getTrialEndNoticeDate())
                    && trialEnd.isBefore(today);
        }

        if (isTrialEnded) {}
    }

    /**
     * The notification's button opens the form address with the system's default handler. The
     * shown date is then saved with hyphens in day-month-year order without zero padding. Because
     * it is no longer null, run() skips this welcome on later starts.
     */
    public static void showFreeEditionWelcome() {
        LocalDate today = LocalDate.now();
        String url = "https://share.hsforms.com/FORM_ID";

        String msg = "You have chosen the Free edition of Nimbus Desk! Could you please complete this short form? It would really help us improve Nimbus Desk. It will only take 1 minute.";

        NotificationCenter.INSTANCE.show(
                new UpdateNotification(
                        NotificationLevel.INFO,
                        "Welcome to Nimbus Desk Free!",
                        msg,
                        "Go to Form",
                        () -> {
                            Program.launch(url);
                        },
                        true
                )
        );

        AppPreferences.getInstance().setFreeWelcomeShownDate(today.getDayOfMonth() + "-" + today.getMonthValue() + "-" + today.getYear());
        AppPreferences.getInstance().save();
    }

    /**
     * Dispatches one pending event; when none is queued it sleeps until an event arrives or wake()
     * is called.
     */
    private static void pumpEvents() {
        if (!display.readAndDispatch()) {
            display.sleep();
        }
    }

    /**
     * Not cancellable, and runs at priority 5, which equals Thread.NORM_PRIORITY.
     */
    public static void runOffloaded(Runnable runnable) {
        runOffloadedCancellable(runnable, new AtomicBoolean(false), 5);
    }

    /**
     * Off the UI thread the runnable runs inline and synchronously. On the UI thread it runs on a
     * worker while this thread keeps pumping events, so the UI stays responsive. Pumping stops
     * when the task finishes, the worker dies, or cancelled is set. On cancellation the worker is
     * only interrupted, and this method returns without waiting for it.
     */
    public static void runOffloadedCancellable(Runnable runnable, AtomicBoolean cancelled, int priority) {
        // if we are not on the main thread, run directly
        if (Thread.currentThread() != mainThread) {
            runnable.run();
            return;
        }

        // Otherwise, run on a separate thread and wait for completion while pumping events.
        AtomicBoolean finished = new AtomicBoolean(false);
        NamedThread thread = new NamedThread(() -> {
            try {
                runnable.run();
            } finally {
                finished.set(true);
                // Wake the UI thread so that it can leave its loop once 'finished' is true.
                SwtUtils.runAsyncOn(display, () -> display.wake());
            }
        }, "offload");
        thread.setPriority(priority);
        thread.start();
        // The isAlive check also ends the loop if the worker dies without the wake call having
        // woken a sleeping display.
        while (!(cancelled.get() || finished.get()) && thread.isAlive()) {
            pumpEvents();
        }
        // signal the thread to stop if it didn't complete yet
        if (thread.isAlive()) {
            thread.interrupt();
        }
    }

    private static void initTelemetry() {
        // The visitor's result is cast to String; the resulting license type and the app version
        // are set before the telemetry client is initialized.
        String licenseType = (String) AccessChecker.getLicense().accept(new LicenseTypeVisitor());

        UpdateStatistics.INSTANCE.setAppVersion(AccessChecker.getAppInfo().getVersion());
        UpdateStatistics.INSTANCE.setLicenseType(licenseType);
        TelemetryClient.INSTANCE.initialize();
        // The file logger needs both debug mode and the system property to be present with any
        // value.
        if (AccessChecker.isDebugMode() && System.getProperties().containsKey("3t.logTelemetryToFile")) {
            TelemetryFileLogger.INSTANCE.initialize();
        }
        UsageTracker.INSTANCE.initialize();
    }

    private static void initAppIdentity() {
        // Generate the app id if none has been stored yet
        if (Strings.nullToEmpty(AppPreferences.getInstance().getAppId()).isEmpty()) {
            // The id is the edition's full app name, "$", then the version. It is written only
            // when empty, so later runs keep the first stored value even after the version
            // changes.
            AppPreferences.getInstance().setAppId(AccessChecker.getLicense().getEdition().getFullAppName() + "$" + AccessChecker.getAppInfo().getVersion());
            AppPreferences.getInstance().save();
        }
    }

    private static void installScriptEngineStartup() {
        long startTime = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        // Elapsed time is measured from registration here, not from the engine's own start. On
        // success three warmup cycles run on a separate thread, followed by finishWarmUp, so
        // startup doesn't wait for them; a failure is only logged with the engine's last error.
        engine.whenStarted(success -> {
            long time = System.currentTimeMillis() - startTime;
            if (success) {
                Logger.info("Startup of TypeScriptEngine succeeded after " + time + "ms");
                new NamedThread(() -> {
                    for (int i = 1; i <= 3; i++) {
                        Logger.debug("Warming up the TypeScriptEngine, cycle {}.", i);
                        long warmupStartTime = System.currentTimeMillis();
                        engine.warmUp();
                        Logger.debug("Warmup cycle {} completed, took {} ms.", i, System.currentTimeMillis() - warmupStartTime);
                    }

                    engine.finishWarmUp();
                }, "TypeScriptEngineWarmupThread").start();
            } else {
                Logger.info(engine.getLastError(), "Startup of TypeScriptEngine failed after " + time + "ms");
            }
        });
    }

    /**
     * Registered as a shutdown hook; the timing covers the span from hook invocation until the
     * engine reports shutdown.
     */
    private static void shutdownScriptEngine() {
        long startTime = System.currentTimeMillis();
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        engine.whenShutDown(success -> {
            long time = System.currentTimeMillis() - startTime;
            if (success) {
                Logger.info("Shutdown of TypeScriptEngine succeeded after " + time + "ms");
            } else {
                Logger.info(engine.getLastError(), "Shutdown of TypeScriptEngine failed after " + time + "ms");
            }
        });
    }

    private static void logDpi(Display display) {
        // Returns without logging when there is no display.
        if (display == null) {
            return;
        }

        Point dpi = display.getDPI();
        Logger.debug(String.format("DPI: %d %d", dpi.x, dpi.y));
    }

    /**
     * Null until run() has created the shell.
     */
    public static Shell getShell() {
        return shell;
    }

    /**
     * Null until run() has created the main window.
     */
    public static MainWindow getMainWindow() {
        return mainWindow;
    }
}
