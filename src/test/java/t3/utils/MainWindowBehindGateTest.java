/*
 * Runs AppRunner.run with a PRO licence record set on AccessChecker, checks that the main window
 * opens, and then leaves through File > Exit so run returns normally. A daemon helper waits until
 * MainWindow reports it is running. On the UI thread it then records the title, the first menu and
 * that menu's last item, whether the navigator sits beside the content pane, and whether offloaded
 * work could syncExec back to the UI thread, and finally selects Exit. seen holds these five
 * strings in that order.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.license.LicenseServerStandIn;
import t3.common.license.fetch.LicenseInstaller;
import t3.common.license.standalone.LicenseRecord;
import t3.dataman.gui.MainWindow;
import t3.dataman.mongodb.app.AppRunner;

class MainWindowBehindGateTest {

    @TempDir
    Path dataDir;

    @AfterEach
    void dropLicence() {
        // The licence is cleared after each test so later tests start without one.
        AccessChecker.setLicense(null);
    }

    @Test
    void withALicenceTheMainWindowOpensAndFileExitEndsTheRun() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        LicenseServerStandIn licenseServer = new LicenseServerStandIn(0);
        licenseServer.start();
        System.setProperty(LicenseInstaller.SERVER_PROPERTY, licenseServer.getUrl());
        // A PRO licence valid for thirty more days.
        AccessChecker.setLicense(new LicenseRecord("T-1", Edition.PRO, LocalDate.now().plusDays(30), "Test User"));
        // Any Display left on this thread is disposed so run builds its own, which the helper
        // finds through findDisplay.
        Display current = Display.getCurrent();
        if (current != null) {
            current.dispose();
        }

        List<String> seen = new ArrayList<>();
        Thread testThread = Thread.currentThread();
        Thread user = new Thread(() -> exitWhenOpen(testThread, seen));
        user.setDaemon(true);
        user.start();
        try {
            // Returns once Exit has been chosen; the assertions below read what the helper
            // recorded.
            AppRunner.run();
        } finally {
            licenseServer.stop();
        }

        // The title ends with the edition's display string, and the first menu is File with Exit
        // as its last item; "&" marks the mnemonic letters.
        assertEquals(List.of("Nimbus Desk - " + Edition.PRO.displayString(), "&File", "E&xit"), seen.subList(0, 3));
        assertEquals("true", seen.get(3), "navigator area beside the content pane");
        assertEquals("true", seen.get(4), "UI pumped while offloaded work ran");
        assertTrue(MainWindow.getShell().isDisposed());
    }

    /**
     * Once the main window is open, notes its title, menu and panes, then chooses File > Exit.
     */
    private static void exitWhenOpen(Thread uiThread, List<String> seen) {
        long end = System.currentTimeMillis() + 60_000;
        // Polls for up to 60 s and stops once anything has been recorded.
        while (System.currentTimeMillis() < end && seen.isEmpty()) {
            Display display = Display.findDisplay(uiThread);
            MainWindow window = MainWindow.getInstance();
            // The isRunning check keeps the helper from touching the window before it is fully
            // open.
            if (display != null && window != null && window.isRunning()) {
                try {
                    display.syncExec(() -> {
                        Shell shell = MainWindow.getShell();
                        seen.add(shell.getText());
                        MenuItem file = shell.getMenuBar().getItem(0);
                        MenuItem[] fileItems = file.getMenu().getItems();
                        // Exit is taken to be the last item of the File menu.
                        MenuItem exit = fileItems[fileItems.length - 1];
                        seen.add(file.getText());
                        seen.add(exit.getText());
                        assertNotNull(window.getContentPane().getFolder());
                        // "true" only if the navigator is expanded and its area shares a parent
                        // with the content folder.
                        seen.add(String.valueOf(window.getNavigator().isExpanded()
                                && window.getNavigatorArea().getParent() == window.getContentPane().getFolder().getParent()));
                        // Work offloaded from the UI thread can wait on the UI thread: it keeps pumping.
                        AtomicBoolean pumped = new AtomicBoolean();
                        AppRunner.runOffloaded(() -> display.syncExec(() -> pumped.set(true)));
                        // pumped is read right after runOffloaded returns, so "true" shows that
                        // runOffloaded waited for the work and ran its syncExec meanwhile.
                        seen.add(String.valueOf(pumped.get()));
                        // Exit is selected last because it closes the shell that the reads above
                        // use.
                        exit.notifyListeners(SWT.Selection, null);
                    });
                } catch (RuntimeException e) {
                    // the display is still being built, or already gone: look again
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
