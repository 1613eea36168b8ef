/*
 * Runs AppRunner.run with no licence and checks that it opens the activation wizard on its "eula"
 * page, and that cancelling the wizard ends the run with exit status -1. Because run blocks the
 * test thread in the SWT loop, a daemon helper thread watches that thread's Display. From inside
 * the UI thread, the helper records the page, installs a security manager that turns System.exit
 * into ExitTrapped, and presses Cancel. The exception then propagates out of run, so assertThrows
 * can read the status; restoreExit removes the manager and disposes the display afterwards.
 */
package t3.dataman.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.license.LicenseServerStandIn;
import t3.common.license.fetch.LicenseInstaller;
import t3.utils.AppPaths;
import t3.utils.TestLicenceGate;

class AppRunnerStartTest {

    /**
     * JUnit makes a new directory for each test, used as the application's data directory.
     */
    @TempDir
    Path dataDir;

    /** Thrown in place of System.exit, carrying the status. */
    static class ExitTrapped extends SecurityException {
        /**
         * The status that was passed to System.exit.
         */
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    /**
     * Runs after every test so the exit trap does not reach later tests, and so the display built
     * by run does not carry over to them.
     */
    @AfterEach
    @SuppressWarnings("removal")
    void restoreExit() {
        System.setSecurityManager(null);
        Display display = Display.getCurrent();
        if (display != null) {
            display.dispose();
        }
    }

    @Test
    void withoutLicenceTheWizardOpensAndCancellingItEndsTheRun() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        LicenseServerStandIn licenseServer = new LicenseServerStandIn(0);
        licenseServer.start();
        // Points the licence installer at the local licence server started above.
        System.setProperty(LicenseInstaller.SERVER_PROPERTY, licenseServer.getUrl());
        // No licence: the one an earlier test may have handed the gate is taken back.
        TestLicenceGate.open(null);
        // Any Display left on this thread is disposed so run builds its own, which the helper then
        // finds through findDisplay.
        Display current = Display.getCurrent();
        if (current != null) {
            current.dispose();
        }

        AtomicReference<String> shownPage = new AtomicReference<>();
        Thread testThread = Thread.currentThread();
        // A daemon thread, so it cannot keep the JVM alive if the run never shows the wizard.
        Thread user = new Thread(() -> cancelWizardWhenShown(testThread, shownPage));
        user.setDaemon(true);
        user.start();
        try {
            // Cancel leads run to System.exit, which the trap turns into this exception.
            ExitTrapped exit = assertThrows(ExitTrapped.class, AppRunner::run);
            assertEquals(-1, exit.status);
            assertEquals("eula", shownPage.get());
        } finally {
            licenseServer.stop();
        }
    }

    /**
     * Waits for the activation wizard, notes its page, and presses Cancel as the user would.
     */
    private static void cancelWizardWhenShown(Thread uiThread, AtomicReference<String> shownPage) {
        // Polls for up to 60 s and stops as soon as a page name is recorded.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && shownPage.get() == null) {
            // Returns the display bound to the test thread, or null until run has created it.
            Display display = Display.findDisplay(uiThread);
            if (display != null && !display.isDisposed()) {
                try {
                    // Widgets may only be touched on their UI thread, so the search and the press
                    // run through syncExec.
                    display.syncExec(() -> {
                        for (Shell shell : display.getShells()) {
                            // A JFace window stores itself as its shell's data, which is how the
                            // wizard shell is recognised.
                            if (shell.getData() instanceof WizardDialog dialog && shell.isVisible()) {
                                shownPage.set(dialog.getCurrentPage().getName());
                                // The trap goes in before Cancel is pressed, since the exit
                                // follows from that press.
                                trapExit();
                                findButton(shell, "Cancel").notifyListeners(SWT.Selection, null);
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    // the display is still being built, or already gone: look again
                }
            }
            // Waits 200 ms between polls; an interrupt ends the helper.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * From here on System.exit throws ExitTrapped instead of ending the JVM.
     */
    @SuppressWarnings("removal")
    private static void trapExit() {
        // An empty checkPermission allows everything else, so only exits are intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
    }

    /**
     * Depth-first search for a button whose text matches exactly; returns null when no control in
     * the tree matches.
     */
    private static Button findButton(Control control, String text) {
        if (control instanceof Button button && text.equals(button.getText())) {
            return button;
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                Button found = findButton(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
