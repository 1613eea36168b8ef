/*
 * Tests saved queries and the My resources trees of the main window against an in-process
 * MongoServer whose shop.items holds n from 1 to 9, with a PRO trial licence opened on
 * TestLicenceGate. Modal dialogs are answered by whenShell, which polls on a display timer for a
 * visible shell with a given title and runs an action on it. It must therefore be scheduled before
 * the call that opens the dialog. Records live in LicenseAction's static stores, and tests check
 * folder copies, cascading deletes, the JSON file in the data directory, and that a partly
 * unreadable file is not overwritten. The remaining helpers find controls by type and text and
 * pump the event loop.
 */
package t3.dataman.gui.resources;

import t3.dataman.gui.TestWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.resource.ShareableResourceContainer;
import app.utils.docsview.DocumentsTab;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.connections.impl.DefaultConnectionService;
import t3.dataman.gui.MainWindow;
import t3.dataman.gui.shared.query.SharedQueryRecord;
import t3.dataman.gui.target.TargetCollection;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;

/**
 * Saved queries from the documents tab and the resource trees of My resources, behind the
 * licence gate, on the MongoDB stand-in.
 */
public class SavedQueriesTest {

    /**
     * The fields are static because the window and the server are set up once for the whole class.
     */
    static MongoServer server;
    static Shell shell;
    static MainWindow window;
    static ConnectionInfo connection;

    @BeforeAll
    static void openMainWindow() throws Exception {
        // my-resources.json and damaged.json are resolved inside this new temporary directory.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("resources").toString());
        TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
        server = MongoStandIn.start();
        shell = new Shell(Display.getDefault());
        TestWindow opened = TestWindow.open(shell);
        window = opened.window();
        DefaultConnectionService service = opened.service();
        connection = service.addConnection(MongoStandIn.uri(server));
        // Nine items with n from 1 to 9, so the filter n > 6 matches exactly 7, 8 and 9.
        for (int n = 1; n <= 9; n++) {
            connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", n).append("n", n));
        }
    }

    @AfterAll
    static void close() {
        shell.dispose();
        server.shutdownNow();
    }

    /** Save query on the tab, then Open saved query runs it in a new tab of its collection. */
    @Test
    void savesTheTabsQueryAndOpensIt() {
        DocumentsTab tab = DocumentsTab.open(connection, "shop", "items", "{n: {$gt: 6}}");
        // This is scheduled before Save query is pressed because the Edit query dialog is modal
        // and the press does not return until it closes; the action names the query and saves it.
        whenShell("Edit query", dialog -> {
            text(dialog, 0).setText("Big items");
            press(dialog, "&Save");
        });
        press(tab, "Save query");
        // The record is looked up by name under the root. It keeps the tab's filter text and the
        // target written as database.collection.
        SharedQueryRecord saved = (SharedQueryRecord) LicenseAction.sharedWithMe.findItemByName("Big items", LicenseAction.getRootId());
        assertEquals("{n: {$gt: 6}}", saved.getFilter());
        assertEquals("shop.items", saved.getTargetName());

        whenShell("Saved queries", dialog -> {
            Tree tree = find(dialog, Tree.class);
            // The query is looked up among the children of the dialog tree's first top-level item.
            TreeItem query = item(tree.getItem(0), "Big items");
            tree.setSelection(query);
            press(dialog, "Open");
        });
        press(tab, "Open saved query");
        // Opening the saved query makes a new DocumentsTab the active one, distinct from the tab
        // that saved it.
        DocumentsTab opened = (DocumentsTab) window.getContentPane().getActiveTab();
        assertTrue(opened != tab);
        // The input is read only once results are loaded and the status contains ' of '; it then
        // holds the three matching documents.
        waitFor(() -> opened.getController().getTreeController().getTreeViewer().getInput() != null && opened.getStatus().contains(" of "));
        assertEquals(3, ((List<?>) opened.getController().getTreeController().getTreeViewer().getInput()).size());
    }

    /** Cancelling the dialog of Save query leaves nothing saved. */
    @Test
    void cancelledSaveKeepsNothing() {
        // Comparing the count of all records before and after shows that Cancel adds none.
        int before = LicenseAction.allRecords().size();
        whenShell("Edit query", dialog -> press(dialog, "&Cancel"));
        ResourcesDialog.saveQuery(shell, query("Dropped"));
        assertEquals(before, LicenseAction.allRecords().size());
    }

    /** Folders hold queries; a copy takes a unique name and the copied contents; delete cascades; the file keeps them. */
    @Test
    void copiesWithUniqueNamesAndDeletesFolders() throws Exception {
        // The folder goes under the root and the query under the folder by its id; each
        // moveToFolder call must report true.
        DocumentRecord folder = new DocumentRecord("Reports", Instant.now());
        folder.setParentId(LicenseAction.getRootId());
        assertTrue(LicenseAction.moveToFolder(folder, false));
        SharedQueryRecord query = query("Monthly");
        query.setParentId(folder.getId());
        assertTrue(LicenseAction.moveToFolder(query, false));

        // Copying the folder yields the folder and its contents. The copy is named Reports (1)
        // because Reports already exists, and it holds its own Monthly.
        List<ResourceItem> copies = LicenseAction.copyCollection(List.of(folder));
        DocumentRecord copy = (DocumentRecord) copies.stream().filter(ResourceItem::isFolder).findFirst().orElseThrow();
        assertEquals("Reports (1)", copy.getName());
        assertEquals("Monthly", LicenseAction.childrenOf(copy).get(0).getName());
        // The copy has already been written to my-resources.json in the data directory.
        assertTrue(Files.readString(AppPaths.resolve("my-resources.json")).contains("Reports (1)"));

        // Passing the copy's container to placeRecords removes it: its children go and documents
        // no longer holds it. The original Monthly query can still be found.
        assertTrue(LicenseAction.placeRecords(List.of(copy.getContainer())));
        assertTrue(LicenseAction.childrenOf(copy).isEmpty());
        assertFalse(LicenseAction.documents.containsItem(copy.getId()));
        ShareableResourceContainer kept = LicenseAction.findRecordAcrossKinds(query.getId());
        assertNotNull(kept);
    }

    /** A file with an entry that can't be read is not written over, without that entry, by the next change. */
    @Test
    void aFileReadInPartIsNotWrittenOver() throws Exception {
        // The file holds one valid query entry followed by the string 'damaged', which can't be
        // read as an entry.
        String stored = "[" + query("Monthly").getContainer().toJson() + ",\"damaged\"]";
        Files.writeString(AppPaths.resolve("damaged.json"), stored);
        ResourceSource source = new ResourceSource("damaged.json");
        // Only the readable entry is listed.
        assertEquals(1, source.listItems().size());
        // canPlace refuses Weekly, and the file stays exactly as it was written.
        assertFalse(source.canPlace(query("Weekly")));
        assertEquals(stored, Files.readString(AppPaths.resolve("damaged.json")));
    }

    static SharedQueryRecord query(String name) {
        // Builds a query record on shop.items with the filter {} and the remaining strings empty.
        return new SharedQueryRecord(name, new TargetCollection("shop", "items"), "{}", "", "", "", "");
    }

    /** Runs the action on the shell of that title once it opens (a modal dialog). */
    public static void whenShell(String title, Consumer<Shell> action) {
        Display display = Display.getDefault();
        // Polls every 100 ms. The runnable schedules itself again until a visible shell with the
        // title appears, then runs the action once and stops.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell s : display.getShells()) {
                    // isVisible skips a shell that exists but is not yet shown.
                    if (title.equals(s.getText()) && s.isVisible()) {
                        action.accept(s);
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    public static void press(Composite parent, String text) {
        Button button = find(parent, Button.class, text);
        button.notifyListeners(SWT.Selection, new Event());
    }

    public static Text text(Composite parent, int index) {
        // Text controls are indexed in depth-first order of the widget tree below the parent.
        return collect(parent, Text.class, null).get(index);
    }

    public static <T extends Control> T find(Composite parent, Class<T> type) {
        return collect(parent, type, null).get(0);
    }

    static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        return collect(parent, type, text).get(0);
    }

    static <T extends Control> List<T> collect(Composite parent, Class<T> type, String text) {
        List<T> found = new java.util.ArrayList<>();
        for (Control c : parent.getChildren()) {
            // The parent itself is never checked, and hidden controls are included; when text is
            // given, the control is cast to Button, so text matching works only for buttons.
            if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText()))) {
                found.add(type.cast(c));
            }
            if (c instanceof Composite) {
                found.addAll(collect((Composite) c, type, text));
            }
        }
        return found;
    }

    public static TreeItem item(TreeItem parent, String text) {
        for (TreeItem child : parent.getItems()) {
            if (text.equals(child.getText())) {
                return child;
            }
        }
        // Fails with the missing text and the label of the parent that was searched.
        throw new AssertionError(text + " not under " + parent.getText());
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Ten-second limit, checked before each pass of the event loop.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                // The empty 20 ms timer makes sure sleep wakes, so the condition is tested again.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
