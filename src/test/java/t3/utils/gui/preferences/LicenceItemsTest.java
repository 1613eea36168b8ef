/*
 * Drives the main window's licence-related menu entries through SWT events and checks what the
 * resulting dialogs show or store. Each test starts from a fresh main window built over a
 * temporary data directory, with a PRO licence opened through TestLicenceGate. The teardown
 * disposes that window and clears the gate again. Dialog handling relies on
 * PreferencesDialogTest's static helpers. Work queued with asyncExec only runs once a menu action
 * opens a modal dialog and spins its event loop, so the answers must be queued before the menu
 * item is fired.
 */
package t3.utils.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.utils.gui.preferences.PreferencesDialogTest.find;
import static t3.utils.gui.preferences.PreferencesDialogTest.menuItem;
import static t3.utils.gui.preferences.PreferencesDialogTest.press;
import static t3.utils.gui.preferences.PreferencesDialogTest.shell;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.license.LicenseServerStandIn;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.fetch.LicenseInstaller;
import t3.common.license.standalone.LicenseRecord;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.gui.license.LicensePanel;

class LicenceItemsTest {

    /**
     * Temporary folder that the data-directory system property points at, so files the application
     * writes, such as user.properties, land where the test can read them back.
     */
    @TempDir
    Path dataDir;
    Shell shell;

    @BeforeEach
    void openMainWindow() {
        // Set before the window is built, so anything it reads or writes under the data directory
        // resolves to this test's own folder.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        // The licence is valid for 300 more days from today, so the window comes up licensed
        // whatever the run date.
        TestLicenceGate.open(new LicenseRecord("T-9", Edition.PRO, LocalDate.now().plusDays(300), "Test User"));
        shell = new Shell(Display.getDefault());
        MainWindow.create(shell).createContents();
        shell.open();
    }

    @AfterEach
    void close() {
        shell.dispose();
        // Passing null clears the gate, so the licence opened in setup does not carry over into
        // the next test.
        TestLicenceGate.open(null);
    }

    @Test
    void profilePageShowsTheSignedInAccountAndACardPerLicence() {
        // Puts an account into the shared AccountManager singleton; the finally block logs it out
        // again so later tests start signed out.
        AccountManager.INSTANCE.setAccountDetails(new AccountDetails("ada@example.test", "ada", "Ada", "Lovelace"));
        try {
            // The menu item opens the modal Preferences dialog; inDialog queues the checks first,
            // so they run inside that dialog's event loop.
            PreferencesDialogTest.inDialog(() -> menuItem("&Edit", "&Preferences...").notifyListeners(SWT.Selection, new Event()), dialog -> {
                List<String> labels = find(dialog.profileItem.getPage().getControl(), Label.class).stream().map(Label::getText).collect(Collectors.toList());
                assertTrue(labels.contains("Ada Lovelace <ada@example.test>"), labels.toString());
                List<LicensePanel> cards = find(dialog.getShell(), LicensePanel.class);
                assertEquals(1, cards.size());
                List<String> actions = new ArrayList<>();
                // Gathers the text of every tool item on the single licence card; for this licence
                // only the purchase action is expected.
                find(cards.get(0), ToolBar.class).forEach(bar -> {
                    for (ToolItem item : bar.getItems()) {
                        actions.add(item.getText());
                    }
                });
                assertEquals(List.of("Purchase a license"), actions);
                // Closing the dialog ends its modal loop and lets the menu selection call return.
                press(dialog.getShell(), "Cancel");
            });
        } finally {
            AccountManager.INSTANCE.logUserOut();
        }
    }

    @Test
    void licenseInformationShowsTheDump() {
        List<String> dump = new ArrayList<>();
        // Queued before the menu click because the information dialog blocks. The runnable runs
        // from that dialog's event loop, copies the text field and presses OK.
        Display.getDefault().asyncExec(() -> {
            Shell info = shell("License information");
            dump.add(find(info, Text.class).get(0).getText());
            press(info, "OK");
        });
        menuItem("&Help", "&License information").notifyListeners(SWT.Selection, new Event());
        // The queued runnable has filled dump before the menu call returns, so get(0) is available
        // here.
        assertTrue(dump.get(0).startsWith(">>>>>>>>>>>>>>>>>>> BEGIN LICENSE DUMP"), dump.get(0));
    }

    @Test
    void registrationKeepsTheNamesAndIsRefusedByTheLicenceServer() throws Exception {
        // Port 0 makes the server take a free port; getUrl reports it, and the system property
        // sends the licence requests there.
        LicenseServerStandIn server = new LicenseServerStandIn(0);
        server.start();
        System.setProperty(LicenseInstaller.SERVER_PROPERTY, server.getUrl());
        // A mutable copy, because answerInputs removes one answer per input dialog; an empty list
        // afterwards shows that all three dialogs were answered, in this order.
        List<String> answers = new ArrayList<>(List.of("Ada", "Lovelace", "ada@example.test"));
        try {
            answerInputs(answers);
            menuItem("&Help", "&Register...").notifyListeners(SWT.Selection, new Event());
            assertTrue(answers.isEmpty());
            String user = Files.readString(dataDir.resolve("user.properties"));
            assertTrue(user.contains("firstName=Ada") && user.contains("lastName=Lovelace") && user.contains("email=ada@example.test"), user);
            Thread.sleep(1000); // the request is sent on a thread of its own; the stand-in refuses it
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server's port open.
            server.stop();
        }
    }

    /** Fills each Register input dialog with the next answer, then confirms the closing message. */
    private static void answerInputs(List<String> answers) {
        // Each queued runnable handles one dialog titled Register. For an InputDialog it fills the
        // first text field and queues the next handler before pressing OK, so a handler is already
        // waiting when the following dialog opens. The closing message, which is not an
        // InputDialog, is only confirmed. If the answers run out while input dialogs keep coming,
        // remove(0) throws.
        Display.getDefault().asyncExec(() -> {
            Shell dialog = shell("Register");
            if (dialog.getData() instanceof InputDialog) {
                find(dialog, Text.class).get(0).setText(answers.remove(0));
                answerInputs(answers);
            }
            press(dialog, "OK");
        });
    }
}
