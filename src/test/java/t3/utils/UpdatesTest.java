/*
 * Drives the UpdateManager singleton through manual and startup checks, downloading and
 * installing, skipping, reminders and failures, and records every UpdateEvent it publishes through
 * an Observer. Before each test a 30-day PRO licence is set and a changelog, an archive and a
 * descriptor offering a version are written beside DESCRIPTOR. The three Updates preference flags
 * are then reset to false so that a choice left by another test cannot hold back a notice, and the
 * recorder is registered last. After each test the recorder is removed, the licence cleared and
 * the descriptor deleted, because the singleton and the files outlive a single test.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.license.standalone.LicenseRecord;
import t3.utils.online.updates.UpdateEvent;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateTrigger;
import t3.utils.preferences.PreferencesHub;
import t3.utils.preferences.PropertyStore;

/**
 * Update checks through the install4j stand-in, which reads the descriptor that -DupdateUrl= names
 * (set by the pom for the tests).
 */
class UpdatesTest {
    /**
     * The file: scheme prefix is cut off the updateUrl property to get a path. The property must
     * be set, because getProperty returns null otherwise and the substring call then fails while
     * the class loads.
     */
    private static final Path DESCRIPTOR = Paths.get(System.getProperty("updateUrl").substring("file:".length()));

    @TempDir
    Path installation;

    private final List<UpdateEvent> events = new ArrayList<>();
    /**
     * The cast assumes that every notification argument is an UpdateEvent. Events are kept in
     * arrival order, so the tests can compare whole lists.
     */
    private final Observer recorder = (o, event) -> events.add((UpdateEvent) event);

    @BeforeEach
    void offerAnUpdate() throws Exception {
        // Points the installation at this test's temporary directory. The first test expects the
        // download under its downloads folder.
        System.setProperty("install4j.dir", installation.toString());
        AccessChecker.setLicense(new LicenseRecord("T-1", Edition.PRO, LocalDate.now().plusDays(30), "Test User"));
        Files.createDirectories(DESCRIPTOR.getParent());
        Files.writeString(DESCRIPTOR.resolveSibling("changelog.txt"), "Faster queries\n");
        Files.writeString(DESCRIPTOR.resolveSibling("nimbus-desk-2099.1.0.tar.gz"), "the new version");
        offer("2099.1.0");
        PropertyStore store = PreferencesHub.getInstance().getPropertyStore("Updates");
        for (String key : new String[]{"skipThisVersion", "remindMeLater", "updateOnNextStartup"}) {
            store.setBoolean(key, false);
        }
        // Registered only after the descriptor and the flags are ready.
        UpdateManager.getInstance().addObserver(recorder);
    }

    @AfterEach
    void cleanUp() throws Exception {
        UpdateManager.getInstance().deleteObserver(recorder);
        AccessChecker.setLicense(null);
        Files.delete(DESCRIPTOR);
    }

    /**
     * fileName always names the archive written in setup, so offer changes only the version that
     * the descriptor announces.
     */
    private static void offer(String version) throws Exception {
        Files.writeString(DESCRIPTOR, "<updateDescriptor baseUrl=\"\"><entry newVersion=\"" + version
                + "\" fileName=\"nimbus-desk-2099.1.0.tar.gz\"/></updateDescriptor>");
    }

    @Test
    void manualCheckDownloadsAndInstallsTheNewVersion() {
        UpdateManager manager = UpdateManager.getInstance();
        manager.performManualUpdateCheck();
        // A manual check that finds a newer version publishes exactly one event.
        assertEquals(List.of(UpdateEvent.UPDATE_READY_COMM), events);
        assertEquals("2099.1.0", manager.getAvailableVersion());
        assertEquals("Faster queries\n", manager.downloadChangelog());

        // Downloads through the background downloader id with a -q argument. The archive must then
        // exist under the downloads folder of the install4j.dir directory.
        manager.downloadUpdates(UpdateManager.BACKGROUND_DOWNLOADER_ID, new String[]{"-q"}, false, UpdateTrigger.MANUAL);
        assertEquals(UpdateEvent.UPDATE_DOWNLOADED, events.get(1));
        assertTrue(Files.exists(installation.resolve("downloads/nimbus-desk-2099.1.0.tar.gz")));

        // Once update has installed the offered version, the next manual check finds nothing newer
        // and reports ALREADY_UP_TO_DATE as the third event.
        manager.update();
        manager.performManualUpdateCheck();
        assertEquals(UpdateEvent.ALREADY_UP_TO_DATE, events.get(2));
    }

    @Test
    void skippedVersionAndRemindLaterHoldBackTheStartupNotice() throws Exception {
        UpdateManager manager = UpdateManager.getInstance();
        manager.checkForUpdates();
        // The checks on both sides of skipThisVersion share one descriptor, so the second check
        // must publish nothing.
        manager.skipThisVersion();
        manager.checkForUpdates();
        assertEquals(List.of(UpdateEvent.UPDATE_READY_COMM), events, "the skipped version is not offered again");

        offer("2099.2.0");
        // The shared singleton holds whatever count it had before, so only the drop of one caused
        // by remindMeLater is asserted.
        int reminders = manager.getRemindMeLaterCount();
        manager.checkForUpdates();
        manager.remindMeLater(false);
        manager.checkForUpdates();
        assertEquals(List.of(UpdateEvent.UPDATE_READY_COMM, UpdateEvent.UPDATE_READY_COMM), events,
                "a newer version is offered; remind later waits three days");
        assertEquals(reminders - 1, manager.getRemindMeLaterCount());

        // Asking for a reminder on the next start lifts the remind-later wait, so the following
        // check publishes a third event.
        manager.remindMeOnNextStart(true);
        manager.checkForUpdates();
        assertEquals(3, events.size(), "remind on next start offers it at the next check");
    }

    @Test
    void unreachableServerAndExpiredLicenceAreReported() throws Exception {
        UpdateManager manager = UpdateManager.getInstance();
        // The licence expired a day ago, so the first manual check publishes LICENSE_EXPIRED.
        AccessChecker.setLicense(new LicenseRecord("T-1", Edition.PRO, LocalDate.now().minusDays(1), "Test User"));
        manager.performManualUpdateCheck();
        // The licence stays expired for the second check. Even so, an unparsable descriptor is
        // reported as FAILED_TO_REACH_UPDATE_SERVER, and the expected list fixes this order.
        Files.writeString(DESCRIPTOR, "not xml");
        manager.performManualUpdateCheck();
        assertEquals(List.of(UpdateEvent.LICENSE_EXPIRED, UpdateEvent.FAILED_TO_REACH_UPDATE_SERVER), events);
    }
}
