/*
 * Checks that the activation wizard stays on the code page when a code is refused. A license
 * server is started once for the class, on port 0, and the installer's server property is given
 * its URL. The class also gets a temp data directory. The test opens a non-blocking WizardDialog,
 * enters a code, presses Next through the wizard and pumps events until the page's error label
 * shows.
 */
package t3.dataman.gui.activation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.license.LicenseServerStandIn;
import t3.common.license.fetch.LicenseInstaller;
import t3.utils.AccessChecker;
import t3.utils.AppPaths;

class ActivationWizardTest {

    @TempDir
    static Path dataDir;
    static LicenseServerStandIn licenseServer;

    @BeforeAll
    static void startLicenseServer() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        // Port 0 is given, and the actual URL is read back with getUrl after start.
        licenseServer = new LicenseServerStandIn(0);
        licenseServer.start();
        System.setProperty(LicenseInstaller.SERVER_PROPERTY, licenseServer.getUrl());
    }

    @AfterAll
    static void stopLicenseServer() {
        licenseServer.stop();
    }

    @Test
    void aRefusedActivationCodeStaysOnTheCodePageWithItsError() {
        Display display = Display.getDefault();
        ActivationWizard wizard = new ActivationWizard();
        WizardDialog dialog = new WizardDialog(new Shell(display), wizard);
        // The wizard is registered so that it is told when the dialog changes pages.
        dialog.addPageChangedListener(wizard);
        // Non-blocking, so open returns and the test can drive the dialog itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            dialog.showPage(wizard.activationCodePage);
            // Spaces around the code exercise input that is not trimmed.
            wizard.activationCodePage.codeText.setText(" ABCD-1234 ");

            // Next returns false, so the page does not advance. The error arrives later, so the
            // label is polled rather than checked at once.
            assertFalse(wizard.nextPressed(wizard.activationCodePage));
            CLabel error = findErrorLabel(wizard.activationCodePage.getControl());
            // Busy-waits for up to 15 seconds, dispatching events, until the error label becomes
            // visible.
            long end = System.currentTimeMillis() + 15000;
            while (!error.isVisible() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.onSpinWait();
                }
            }

            assertTrue(error.isVisible());
            assertSame(wizard.activationCodePage, dialog.getCurrentPage());
            // The refused code leaves no licence installed, and the wizard cannot finish.
            assertTrue(AccessChecker.getLicense().isNone());
            assertFalse(wizard.canFinish());
        } finally {
            wizard.cancel();
            dialog.close();
        }
    }

    /**
     * The first CLabel found in depth-first order is taken as the page's error label.
     */
    private static CLabel findErrorLabel(Control control) {
        if (control instanceof CLabel) {
            return (CLabel) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                CLabel found = findErrorLabel(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
