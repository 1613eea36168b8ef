/*
 * Exercises the Preferences dialog opened from the main window: searching the settings tree,
 * saving a page's value with OK, reopening on a chosen category, and the restart notice after a
 * theme change. It also provides the static helpers that LicenceItemsTest reuses. inDialog queues
 * steps that run once the modal dialog is up, and shell finds a top-level shell by its title.
 * menuItem finds an entry in the main window's menu bar, press fires a button's selection, and
 * find walks a widget tree. All of these work on the default Display and expect to be called on
 * its UI thread.
 */
package t3.utils.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.license.standalone.LicenseRecord;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.bson.uuid.UuidRepresentation;
import t3.utils.gui.SearchField;
import t3.utils.gui.preferences2.SettingsCategory;
import t3.utils.preferences.AppPreferences;

class PreferencesDialogTest {

    /**
     * Temporary data directory; after OK, preferences.properties is read from it to check what was
     * saved.
     */
    @TempDir
    Path dataDir;
    Shell shell;

    @BeforeEach
    void openMainWindow() {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        TestLicenceGate.open(new LicenseRecord("T-9", Edition.PRO, LocalDate.now().plusDays(300), "Test User"));
        shell = new Shell(Display.getDefault());
        MainWindow.create(shell).createContents();
        shell.setSize(1200, 900);
        shell.open();
    }

    @AfterEach
    void close() {
        shell.dispose();
        TestLicenceGate.open(null);
    }

    @Test
    void searchNarrowsTheTreeAndOkKeepsThePageSettings() throws Exception {
        inDialog(() -> menuItem("&Edit", "&Preferences...").notifyListeners(SWT.Selection, new Event()), dialog -> {
            // The search text filters the tree; expandAll then creates the remaining nodes as
            // TreeItems, so visibleItems can list them parent before child.
            find(dialog.getShell(), SearchField.class).get(0).setText("uuid");
            dialog.treeViewer.expandAll();
            assertEquals(List.of("Advanced settings", "Legacy UUID"), visibleItems(dialog.treeViewer.getTree().getItems()));

            // Selects the Legacy UUID page before its combo is changed, so that page is the active
            // one when OK is pressed.
            dialog.treeViewer.setSelection(new StructuredSelection(dialog.treeModel.findNode(SettingsCategory.LEGACY_UUID)));
            Combo encoding = find(dialog.treeModel.findNode(SettingsCategory.LEGACY_UUID).getPage().getControl(), Combo.class).get(0);
            encoding.setText("PYUUID");
            press(dialog.getShell(), "OK");
        });
        // AppPreferences is a process-wide singleton, so the saved value is checked both in memory
        // and in the file under dataDir.
        assertEquals(UuidRepresentation.PYUUID, AppPreferences.getInstance().getUuidRepresentation());
        assertTrue(Files.readString(dataDir.resolve("preferences.properties")).contains("uuidRepresentation=PYUUID"));

        // shown again on the next opening
        inDialog(() -> PreferencesDialog.open(shell, SettingsCategory.LEGACY_UUID), dialog -> {
            // Opening with a category preselects that category's node, and its combo shows the
            // value saved by the first opening.
            assertEquals(dialog.treeModel.findNode(SettingsCategory.LEGACY_UUID), dialog.treeViewer.getStructuredSelection().getFirstElement());
            assertEquals("PYUUID", find(dialog.treeModel.findNode(SettingsCategory.LEGACY_UUID).getPage().getControl(), Combo.class).get(0).getText());
            press(dialog.getShell(), "Cancel");
        });
        // Restores the shared preference, so later tests start from JUUID again.
        AppPreferences.getInstance().setUuidRepresentation(UuidRepresentation.JUUID);
    }

    @Test
    void profileSearchIgnoresCaseAndUnknownTextShowsNothing() {
        inDialog(() -> PreferencesDialog.open(shell, null), dialog -> {
            // get() throws if no such label exists, so the dialog must always build the
            // empty-result label, even while it is hidden.
            Label nothing = find(dialog.getShell(), Label.class).stream().filter(l -> "Nothing to show".equals(l.getText())).findFirst().get();
            SearchField search = find(dialog.getShell(), SearchField.class).get(0);
            // The search text only matches the page name if case is ignored. Going back to it
            // after an unmatched term checks that the label hides again.
            search.setText("Profile");
            assertFalse(nothing.isVisible());
            search.setText("xyzzy");
            assertTrue(nothing.isVisible());
            search.setText("Profile");
            assertFalse(nothing.isVisible());
            press(dialog.getShell(), "Cancel");
        });
    }

    @Test
    void aChangedThemeAsksForARestart() {
        List<String> notices = new ArrayList<>();
        inDialog(() -> PreferencesDialog.open(shell, SettingsCategory.APPEARANCE), dialog -> {
            // Changes the theme combo on the Appearance page; the new value is only applied when
            // OK is pressed.
            find(dialog.treeModel.findNode(SettingsCategory.APPEARANCE).getPage().getControl(), Combo.class).get(0).setText("dark");
            // Queued before OK because the restart notice opens modally while OK is handled. The
            // runnable runs from the notice's event loop, records its title and closes it.
            Display.getCurrent().asyncExec(() -> {
                Shell notice = shell("Restart required");
                notices.add(notice.getText());
                press(notice, "Close");
            });
            press(dialog.getShell(), "OK");
        });
        // Exactly one notice is expected, so the queued runnable ran once.
        assertEquals(List.of("Restart required"), notices);
        assertEquals("dark", AppPreferences.getInstance().getTheme());
        // Puts the shared theme back, so later tests are not affected.
        AppPreferences.getInstance().setTheme("light");
    }

    /** Runs start (which opens the Preferences and waits), and steps once the dialog is up. */
    static void inDialog(Runnable start, Consumer<PreferencesDialog> steps) {
        // The runnable is queued first; start then blocks in the dialog's modal loop, which runs
        // it. Its inner loop drains pending events so the dialog has built its pages before the
        // steps run. The dialog object is taken from the data of the shell titled Preferences.
        Display display = Display.getDefault();
        display.asyncExec(() -> {
            while (display.readAndDispatch()) {
                // lets the dialog index and build its pages
            }
            steps.accept((PreferencesDialog) shell("Preferences").getData());
        });
        start.run();
    }

    static Shell shell(String title) {
        // Searches all top-level shells and returns the first whose title matches exactly;
        // otherwise it throws an AssertionError naming the missing title.
        for (Shell shell : Display.getDefault().getShells()) {
            if (title.equals(shell.getText())) {
                return shell;
            }
        }
        throw new AssertionError(title);
    }

    static MenuItem menuItem(String menu, String item) {
        for (MenuItem top : MainWindow.getShell().getMenuBar().getItems()) {
            if (top.getText().equals(menu)) {
                for (MenuItem sub : top.getMenu().getItems()) {
                    // A menu text may carry an accelerator after a tab, so
                    // "&Preferences...\tCtrl+," is compared as "&Preferences..."; the mnemonic
                    // ampersand is kept, so callers must pass it.
                    if (sub.getText().split("\t")[0].equals(item)) {
                        return sub;
                    }
                }
            }
        }
        throw new AssertionError(menu + " > " + item);
    }

    static void press(Shell dialog, String text) {
        // Ampersands are removed from button labels before comparing, so "&OK" matches "OK". The
        // first match gets a synthetic Selection event, and get() throws when no button has that
        // text.
        find(dialog, Button.class).stream().filter(b -> text.equals(b.getText().replace("&", ""))).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Depth-first walk that includes root itself and collects in pre-order, so get(0) is the first
     * match met in that walk. Only Composite children are followed, so non-control items such as
     * ToolItem are never returned; their ToolBar is found instead.
     */
    static <T extends Widget> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /**
     * Flattens the items in pre-order, each item's text followed by its children's, e.g. "Advanced
     * settings" then "Legacy UUID".
     */
    private static List<String> visibleItems(TreeItem[] items) {
        List<String> names = new ArrayList<>();
        for (TreeItem item : items) {
            names.add(item.getText());
            names.addAll(visibleItems(item.getItems()));
        }
        return names;
    }
}
