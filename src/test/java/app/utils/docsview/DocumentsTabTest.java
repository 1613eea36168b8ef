/*
 * Drives the documents tab of MainWindow through its SWT widgets against an in-process MongoServer
 * backed by MongoStandIn. Shared setup opens the licence gate at PRO, binds the server and opens
 * the window. It then fills shop.orders with 60 numbered orders plus two documents of mixed BSON
 * types. Each test reopens the tab from the navigator. It types into the query fields and fires
 * menu items, keys and buttons by sending events. It waits by pumping the display until the status
 * line, the tree input or the collection shows the result. Dialogs are answered by a timer that
 * polls the open shells. All tests share one collection, so writes made by one test are seen by
 * the next.
 */
package app.utils.docsview;

import t3.dataman.gui.TestWindow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.connections.impl.DefaultConnectionService;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;

/**
 * The documents tab, opened from the navigator behind the licence gate, on the MongoDB stand-in.
 */
class DocumentsTabTest {

    static MongoServer server;
    static MongoStandIn standIn;
    static Shell shell;
    static MainWindow window;
    static MongoCollection<Document> orders;
    /**
     * A binary of the standard UUID subtype. It is kept as a field so the JSON save test can check
     * that the same value, subtype included, comes back from the server.
     */
    static final Binary UUID = new Binary(org.bson.BsonBinarySubType.UUID_STANDARD, new byte[16]);

    @BeforeAll
    static void openMainWindow() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("documents").toString());
        TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
        standIn = new MongoStandIn();
        server = new MongoServer(standIn);
        // Port 0 lets the system choose a free port. The connection URI is then taken from the
        // server rather than from a fixed port.
        server.bind("127.0.0.1", 0);
        shell = new Shell(Display.getDefault());
        TestWindow opened = TestWindow.open(shell);
        window = opened.window();
        DefaultConnectionService service = opened.service();
        orders = service.addConnection(MongoStandIn.uri(server)).getDatabase("shop").getCollection("orders");
        List<Document> documents = new ArrayList<>();
        // Sixty orders fill the first page of 50 and leave a "Load more..." row. With the two
        // documents added below, the collection starts at 62.
        for (int n = 1; n <= 60; n++) {
            documents.add(new Document("_id", n).append("n", n).append("name", "order " + n));
        }
        // This document mixes a nested document, an array, a date, a binary and a DBRef. The JSON
        // save test relies on it staying unwritten when left unchanged.
        documents.add(new Document("_id", new ObjectId()).append("n", 100).append("customer", new Document("name", "Ann").append("city", "Bern"))
                .append("items", List.of("pen", "ink")).append("at", new Date(0)).append("blob", new Binary(new byte[] {1, 2}))
                .append("ref", new com.mongodb.DBRef("customers", 1)));
        // Here customer is a plain string instead of a nested document, and the UUID binary is
        // checked after the JSON save rewrites this document.
        documents.add(new Document("_id", new ObjectId()).append("customer", "Bo").append("uuid", UUID));
        orders.insertMany(documents);
    }

    @AfterAll
    static void close() {
        // The shell is disposed first, so the window stops using its connection before the server
        // goes away.
        shell.dispose();
        server.shutdownNow();
    }

    /** Double-clicks the collection in the navigator and waits for the first page. */
    static DocumentsTab openFromNavigator() {
        TreeViewer navigator = window.getConnectionTree().getTreeViewer();
        navigator.expandAll();
        // The path runs connection, then database, then collection, taking the first item at each
        // level. The text check guards that it landed on orders.
        TreeItem collection = navigator.getTree().getItem(0).getItem(0).getItem(0);
        assertEquals("orders", collection.getText());
        navigator.getTree().setSelection(collection);
        // In SWT, DefaultSelection is the double-click event; it opens the selected collection as
        // the content pane's active tab.
        navigator.getTree().notifyListeners(SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
        DocumentsTab tab = (DocumentsTab) window.getContentPane().getActiveTab();
        // The status only contains " of " once the total count is known, so this waits for both
        // the first page and its count.
        waitFor(() -> rows(tab) != null && tab.getStatus().contains(" of "));
        return tab;
    }

    /**
     * This runs on the UI thread and dispatches pending events between checks. When nothing is
     * queued, a 20 ms no-op timer makes sure display.sleep wakes up to recheck the condition. It
     * fails after 10 seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Collects up to five Text controls of the tab's first child composite, in child order. As the
     * tests use them, index 0 takes the filter, 2 the sort and 4 the limit. An index with no Text
     * found returns null.
     */
    static Text field(DocumentsTab tab, int index) {
        Text[] texts = new Text[5];
        int found = 0;
        for (org.eclipse.swt.widgets.Control control : ((org.eclipse.swt.widgets.Composite) tab.getChildren()[0]).getChildren()) {
            if (control instanceof Text && found < 5) {
                texts[found++] = (Text) control;
            }
        }
        return texts[index];
    }

    /**
     * The tree viewer's input is the current page, which may end in a LoadMoreNode. It is null
     * until the first page has arrived.
     */
    static List<?> rows(DocumentsTab tab) {
        return (List<?>) tab.getController().getTreeController().getTreeViewer().getInput();
    }

    @Test
    void queryPagesCountsAndReportsBadFilters() {
        DocumentsTab tab = openFromNavigator();
        // There are 51 rows: 50 documents plus the LoadMoreNode at index 50.
        assertEquals(51, rows(tab).size());
        assertInstanceOf(LoadMoreNode.class, rows(tab).get(50));
        // The total is read rather than hard-coded, because other tests insert and delete
        // documents in this shared collection.
        long total = orders.countDocuments();
        assertTrue(tab.getStatus().startsWith("Documents 1 to 50 of " + total), tab.getStatus());

        // a double-click on "Load more..." reads the next page and selects the last document before it
        TreeViewer tree = tab.getController().getTreeController().getTreeViewer();
        tree.getTree().setSelection(tree.getTree().getItem(50));
        tree.getTree().notifyListeners(SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
        // When the rest of the collection is loaded, no load-more row remains, so the row count
        // equals the document count.
        waitFor(() -> rows(tab).size() == total);
        // The selection moves to index 49, the last document of the first page.
        assertEquals(List.of(rows(tab).get(49)), tree.getStructuredSelection().toList());
        assertTrue(tab.getStatus().startsWith("Documents 1 to " + total + " of " + total), tab.getStatus());

        // The filter n >= 58 matches 58, 59, 60 and 100. Sorting n descending and limiting to 2
        // keeps 100 and 60, so the first row has n 100 and the status reads 2 of 2.
        field(tab, 0).setText("{n: {$gte: 58}}");
        field(tab, 2).setText("{n: -1}");
        field(tab, 4).setText("2");
        tab.getController().refreshQuery();
        waitFor(() -> tab.getStatus().startsWith("Documents 1 to 2 of 2"));
        assertEquals(100, ((Document2) rows(tab).get(0)).getChildValue("n"));

        // An unbalanced filter is rejected before any query runs, so the status is checked at
        // once. The unknown operator below parses, but only fails on the server, so that status
        // needs a wait.
        field(tab, 0).setText("{n: ");
        tab.getController().refreshQuery();
        assertTrue(tab.getStatus().startsWith("Invalid query"), tab.getStatus());
        field(tab, 0).setText("{n: {$nosuch: 1}}");
        // The JSON view is shown before the failing query so its text can be checked afterwards.
        press(tab, "JSON");
        tab.getController().refreshQuery();
        waitFor(() -> tab.getStatus().startsWith("Query failed"));
        // the JSON text follows the emptied page, so a Save can't write the old page back
        assertEquals("[]", tab.getJsonText());
    }

    @Test
    void inPlaceEditsWriteSetAndRenameAndKeepTheOldValueOnBadInput() {
        DocumentsTab tab = openFromNavigator();
        DocumentTreeController tree = tab.getController().getTreeController();
        Document2 first = (Document2) rows(tab).get(0);
        DocumentNode n = first.getChild("n");
        // Column 1 of the tree is the value, and column 0 the field name. The row is expanded so
        // its n child has a visible item to edit.
        tree.getTreeViewer().expandToLevel(first, 1);

        tree.getTreeViewer().editElement(n, 1);
        findText(tree.getTreeViewer().getTree()).setText("41");
        tree.getTreeViewer().applyEditorValue();
        // Applying the editor writes to the server asynchronously, so the test polls the
        // collection for _id 1.
        waitFor(() -> orders.find(new Document("_id", 1)).first().get("n").equals(41));

        // A successful write reloads the page and replaces the row objects. The test waits for the
        // new object before editing, so the next edits act on live tree items.
        waitFor(() -> rows(tab).get(0) != first);
        Document2 fresh = (Document2) rows(tab).get(0);
        tree.getTreeViewer().expandToLevel(fresh, 1);
        tree.getTreeViewer().editElement(fresh.getChild("n"), 1);
        // Text that is not a number is rejected for the numeric field. n stays 41, which is
        // checked only after the later rename has reached the server.
        findText(tree.getTreeViewer().getTree()).setText("not a number");
        tree.getTreeViewer().applyEditorValue();
        tree.getTreeViewer().editElement(fresh.getChild("name"), 0);
        findText(tree.getTreeViewer().getTree()).setText("title");
        tree.getTreeViewer().applyEditorValue();
        waitFor(() -> orders.find(new Document("_id", 1)).first().containsKey("title"));
        assertEquals(41, orders.find(new Document("_id", 1)).first().get("n"));
    }

    /** Answers the next dialogs in turn: types the text, if any, and presses the default button. */
    static void answerDialogs(String... texts) {
        Display display = Display.getDefault();
        int[] next = {0};
        Runnable[] check = new Runnable[1];
        check[0] = () -> {
            for (Shell dialog : display.getShells()) {
                if (dialog != shell && dialog.isVisible() && dialog.getDefaultButton() != null && next[0] < texts.length) {
                    String text = texts[next[0]++];
                    if (text != null) {
                        findText(dialog).setText(text);
                    }
                    dialog.getDefaultButton().notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                }
            }
            if (next[0] < texts.length) {
                display.timerExec(50, check[0]);
            }
        };
        display.timerExec(50, check[0]);
    }

    /**
     * A depth-first search for the first visible Text, returning null if none is found. It is used
     * both for the tree's cell editor and for dialog fields.
     */
    static Text findText(org.eclipse.swt.widgets.Composite parent) {
        for (org.eclipse.swt.widgets.Control control : parent.getChildren()) {
            if (control instanceof Text && control.isVisible()) {
                return (Text) control;
            }
            if (control instanceof org.eclipse.swt.widgets.Composite) {
                Text text = findText((org.eclipse.swt.widgets.Composite) control);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The view shown: the tree, the table or the JSON text. */
    static org.eclipse.swt.widgets.Control shown(DocumentsTab tab) {
        // The results composite stacks its three views with a StackLayout; topControl is the one
        // on top.
        return ((org.eclipse.swt.custom.StackLayout) tab.getResults().getLayout()).topControl;
    }

    /** Picks the item of the shown view's context menu (tree or table) as the user would. */
    /** The text that a copy left on the clipboard. */
    static String copied() {
        // A new Clipboard is made per call and disposed in finally. SWT's getContents returns null
        // when no text is on the clipboard.
        org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(Display.getDefault());
        try {
            return (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    /** A key typed in the control, with its modifiers. */
    static void type(org.eclipse.swt.widgets.Control control, int keyCode, int stateMask) {
        // Only a KeyDown with keyCode and stateMask is sent, with no KeyUp; listeners that match
        // on those two fields react to it.
        org.eclipse.swt.widgets.Event key = new org.eclipse.swt.widgets.Event();
        key.keyCode = keyCode;
        key.stateMask = stateMask;
        control.notifyListeners(SWT.KeyDown, key);
    }

    /**
     * SWT.Show is sent first so the menu's show listeners can fill and enable its items. The first
     * item whose text starts with the label is then selected, so any trailing text on the item is
     * ignored. It fails if the item is disabled or missing.
     */
    static void menu(DocumentsTab tab, String item) {
        org.eclipse.swt.widgets.Menu menu = shown(tab).getMenu();
        menu.notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
        for (org.eclipse.swt.widgets.MenuItem menuItem : menu.getItems()) {
            if (menuItem.getText().startsWith(item)) {
                assertTrue(menuItem.isEnabled(), item);
                menuItem.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    void menuActionsWriteOnTheSelectedDocument() {
        DocumentsTab tab = openFromNavigator();
        TreeViewer tree = tab.getController().getTreeController().getTreeViewer();
        // This is the second row, which the writes below expect to be _id 2.
        Document2 second = (Document2) rows(tab).get(1);
        tree.setSelection(new org.eclipse.jface.viewers.StructuredSelection(second.getChild("name")));

        menu(tab, "Copy path");
        assertEquals("name", copied());

        // the keymap's shortcut of "Edit value/type" (F2) opens the cell's editor
        type(tree.getTree(), SWT.F2, SWT.NONE);
        assertTrue(tree.isCellEditorActive());
        tree.cancelEditing();

        // The two dialogs ask for the field name and then its value. The value is JSON, so it is
        // stored as a nested document holding an array.
        answerDialogs("note", "{\"a\": [1, 2]}");
        menu(tab, "Add field");
        waitFor(() -> orders.find(new Document("_id", 2)).first().containsKey("note"));
        assertEquals(new Document("a", List.of(1, 2)), orders.find(new Document("_id", 2)).first().get("note"));

        tree.setSelection(new org.eclipse.jface.viewers.StructuredSelection(second.getChild("name")));
        // A null text presses the confirmation's default button without typing anything.
        answerDialogs((String) null);
        menu(tab, "Remove field");
        waitFor(() -> !orders.find(new Document("_id", 2)).first().containsKey("name"));

        tree.setSelection(new org.eclipse.jface.viewers.StructuredSelection(rows(tab).get(2)));
        answerDialogs((String) null);
        menu(tab, "Delete document");
        waitFor(() -> orders.countDocuments(new Document("_id", 3)) == 0);
    }

    @Test
    void copyingAnEmptyValueAsTextEmptiesTheClipboard() {
        // The document with _id "blank" is inserted before the tab opens. It stays in the shared
        // collection and adds to the total the paging test reads.
        orders.insertOne(new Document("_id", "blank").append("note", ""));
        DocumentsTab tab = openFromNavigator();
        field(tab, 0).setText("{_id: \"blank\"}");
        tab.getController().refreshQuery();
        waitFor(() -> tab.getStatus().startsWith("Documents 1 to 1 of 1"));
        TreeViewer tree = tab.getController().getTreeController().getTreeViewer();
        tree.setSelection(new org.eclipse.jface.viewers.StructuredSelection(((Document2) rows(tab).get(0)).getChild("note")));
        menu(tab, "Copy path");
        assertEquals("note", copied());
        menu(tab, "Copy/Copy value as text");
        // Copying an empty string as text leaves no text on the clipboard, so the read gives null.
        assertEquals(null, copied());
    }

    @Test
    void tableAndJsonViewsShowThePageAndSaveWritesOnlyTheChangedDocuments() {
        DocumentsTab tab = openFromNavigator();
        // The table view is turned on before the query, so the filtered page is shown as a table.
        menu(tab, "Enable table view");
        field(tab, 0).setText("{customer: {$exists: true}}");
        tab.getController().refreshQuery();
        // The filter matches only the two mixed documents. That is fewer than a page, so there is
        // no load-more row.
        waitFor(() -> rows(tab).size() == 2);
        org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) shown(tab);
        assertEquals(2, table.getItemCount());
        // Columns follow the documents' fields: column 1 is n and column 2 is customer. Row 0 has
        // n 100 and row 1 has the plain string customer.
        assertEquals("n", table.getColumn(1).getText());
        assertEquals("100", table.getItem(0).getText(1));
        assertEquals("Bo", table.getItem(1).getText(2));
        // the menu and the keys of the table act on the rows selected in it
        table.setSelection(1);
        // SWT's setSelection fires no Selection event, so the event is sent by hand for the tab's
        // listeners.
        table.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        table.setFocus();
        // The third control of the tab's second child composite must be enabled once a row is
        // selected; the message names it.
        assertTrue(((org.eclipse.swt.widgets.Composite) tab.getChildren()[1]).getChildren()[2].isEnabled(), "Edit document");
        menu(tab, "Copy document");
        assertTrue(copied().contains("\"Bo\""));
        // A field n with value 7 is added to the selected second row. The row had no n, so column
        // 1 of that row becomes "7" once the table is rebuilt.
        answerDialogs("n", "7");
        menu(tab, "Add field");
        waitFor(() -> ((org.eclipse.swt.widgets.Table) shown(tab)).getItem(1).getText(1).equals("7"));
        // The view is rebuilt after the write, so the table is fetched again.
        table = (org.eclipse.swt.widgets.Table) shown(tab);
        // the table rebuilt on the document read again selects its row again, and keeps the focus: after Reload document
        // (Ctrl+R) typed in the table, the next keys reach the new table (the main window is active again, as its
        // window manager makes it once the dialog is closed)
        assertArrayEquals(new int[] {1}, table.getSelectionIndices());
        // The main shell is made active and waited for, so the key typed next is handled with the
        // main window active.
        shell.forceActive();
        waitFor(() -> Display.getDefault().getActiveShell() == shell);
        table.setFocus();
        // MOD1 is Ctrl on most platforms and Command on macOS. The reload replaces the table
        // control, so the wait is for a different control on top.
        type(table, 'r', SWT.MOD1);
        // An effectively final copy for the lambda, since table is reassigned.
        org.eclipse.swt.widgets.Table reloaded = table;
        waitFor(() -> shown(tab) != reloaded);
        table = (org.eclipse.swt.widgets.Table) shown(tab);
        assertTrue(table.isFocusControl());
        assertArrayEquals(new int[] {1}, table.getSelectionIndices());
        // Select all (Ctrl+A) selects the table's rows, and the next action acts on them all
        type(table, 'a', SWT.MOD1);
        assertEquals(2, table.getSelectionCount());
        menu(tab, "Copy document");
        String copied = copied();
        assertTrue(copied.contains("\"Ann\"") && copied.contains("\"Bo\""), copied);
        // Alt+1 brings the tree view back on top.
        type(table, '1', SWT.ALT);
        assertEquals(tab.getController().getTreeController().getTreeViewer().getControl(), shown(tab));

        press(tab, "JSON");
        Text json = findText(tab.getResults());
        // the unchanged document (with a DBRef) is not written: a change made meanwhile stays
        orders.updateOne(new Document("customer.name", "Ann"), new Document("$set", new Document("seen", true)));
        json.setText(json.getText().replace("\"Bo\"", "\"Cy\""));
        // a failed save waits on its error dialog: closed, so that the test fails instead
        Display.getDefault().timerExec(5000, () -> List.of(Display.getDefault().getShells()).stream().filter(open -> open.getText().equals("Save failed")).forEach(Shell::close));
        press(tab, "Save");
        waitFor(() -> orders.countDocuments(new Document("customer", "Cy")) == 1);
        assertEquals(UUID, orders.find(new Document("customer", "Cy")).first().get("uuid"));
        assertEquals(true, orders.find(new Document("customer.name", "Ann")).first().get("seen"));
        // the JSON text is the page read again after the save
        waitFor(() -> json.getText().contains("seen"));

        // a Save while the query runs (the stand-in's collection held) waits, as Edit document does: nothing is written
        orders.updateOne(new Document("customer.name", "Ann"), new Document("$set", new Document("seen", false)));
        json.setText(json.getText().replace("\"Cy\"", "\"Dy\""));
        String[] waited = {null};
        synchronized (standIn.resolveDatabase("shop").resolveCollection("orders", true)) {
            tab.getController().refreshQuery();
            assertTrue(tab.getStatus().startsWith("Running"), tab.getStatus());
            Display.getDefault().timerExec(50, () -> List.of(Display.getDefault().getShells()).stream().filter(open -> open.getText().equals("Please wait"))
                    .forEach(open -> {
                        waited[0] = open.getText();
                        open.close();
                    }));
            press(tab, "Save");
            assertEquals("Please wait", waited[0]);
        }
        waitFor(() -> tab.getStatus().startsWith("Documents"));
        assertEquals(false, orders.find(new Document("customer.name", "Ann")).first().get("seen"));
        assertEquals(0, orders.countDocuments(new Document("customer", "Dy")));
    }

    /**
     * Every matching button in the subtree gets the event, not only the first one.
     */
    static void press(org.eclipse.swt.widgets.Composite parent, String text) {
        for (org.eclipse.swt.widgets.Control control : parent.getChildren()) {
            if (control instanceof org.eclipse.swt.widgets.Button && ((org.eclipse.swt.widgets.Button) control).getText().equals(text)) {
                control.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            } else if (control instanceof org.eclipse.swt.widgets.Composite) {
                press((org.eclipse.swt.widgets.Composite) control, text);
            }
        }
    }

    @Test
    void everyWriteReportsItsEndHoweverSoonItEnds() throws InterruptedException {
        // a write that ends before its submission returns still hands its end on (else no reload follows)
        java.util.concurrent.CountDownLatch ends = new java.util.concurrent.CountDownLatch(500);
        for (int i = 0; i < 500; i++) {
            // The write action returns null and the executor is Runnable::run, so a write may
            // finish and report before write() returns. The latch checks that all 500 reports
            // still arrive.
            window.getContext().getDocumentUpdateController().write(orders, collection -> null, Runnable::run, (result, error) -> ends.countDown());
        }
        assertTrue(ends.await(10, java.util.concurrent.TimeUnit.SECONDS), ends.getCount() + " writes did not report");
    }

    @Test
    void explainShowsThePlanOfTheQueryFields() {
        DocumentsTab tab = openFromNavigator();
        field(tab, 0).setText("{n: {$gt: 10}}");
        // The Explain button is looked up among the first composite's children. answerDialogs is
        // armed first to press the default button of the dialog that opens.
        for (org.eclipse.swt.widgets.Control control : ((org.eclipse.swt.widgets.Composite) tab.getChildren()[0]).getChildren()) {
            if (control instanceof org.eclipse.swt.widgets.Button && ((org.eclipse.swt.widgets.Button) control).getText().equals("Explain")) {
                answerDialogs((String) null);
                control.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            }
        }
        waitFor(() -> tab.getExplainView() != null && plan(tab.getExplainView()).contains("COLLSCAN"));
    }

    /** The text of the plan that the explain view shows as a diagram. */
    private static String plan(t3.utils.explain.ui.ExplainView view) {
        try {
            java.lang.reflect.Field field = t3.utils.explain.ui.ExplainView.class.getDeclaredField("currentDocument");
            field.setAccessible(true);
            t3.utils.plan.QueryPlan plan = (t3.utils.plan.QueryPlan) field.get(view);
            return plan == null ? "" : plan.toText();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void inPlaceEditingNeedsAnEditionWithTheFeature() {
        DocumentsTab tab = openFromNavigator();
        TreeViewer tree = tab.getController().getTreeController().getTreeViewer();
        Document2 first = (Document2) rows(tab).get(0);
        tree.expandToLevel(first, 1);
        // The gate is switched to FREE after the row is expanded, and editing must then be
        // refused. The finally block restores PRO even if the check fails, so later tests keep
        // in-place editing.
        TestLicenceGate.open(new TrialLicense(Edition.FREE, LocalDate.now().plusDays(10), false, false));
        try {
            tree.editElement(first.getChild("n"), 1);
            assertTrue(!tree.isCellEditorActive());
        } finally {
            TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
        }
        tree.editElement(first.getChild("n"), 1);
        assertTrue(tree.isCellEditorActive());
        tree.cancelEditing();
    }
}
