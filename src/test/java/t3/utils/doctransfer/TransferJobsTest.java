/*
 * Starts copy, import and export jobs through TransferJobs against an in-process MongoServer and
 * checks how they end as tasks of the main window. It also covers the SQL import tab, data masking
 * and the licence gate on toolbar items. One main window, shell and connection serve every test;
 * they are built once with a PRO trial licence and a temporary data directory. The UI tests call
 * whenOpen before the press that opens a dialog. whenOpen polls on display timers, so its action
 * can run on a dialog even while the call that opened it has not yet returned.
 */
package t3.utils.doctransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.sql.Statement;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

import app.utils.docsview.TaskType;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.trial.TrialLicense;
import t3.dataman.gui.MainWindow;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTechnique;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.keys.SqlConnection;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.dataio.task.DataTransferTask;
import t3.utils.dataio.task.TransferFactory;
import t3.utils.datasource.CsvSource;
import t3.utils.datasource.MongoSource;
import t3.utils.export.ExportInputs;
import t3.utils.export.ExportOptions;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.export.f.ToolbarPanel;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.output.CollectionExporter;
import t3.utils.export.output.ExcelExporter;
import t3.utils.query.model.FindQuery;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskMessage;
import t3.utils.tasks.TaskState;
import t3.utils.tree.CollectionItem;
import t3.utils.tree.ConnectionItem;
import t3.utils.tree.DatabaseItem;

/**
 * The transfer jobs as the navigator's items start them, each run as a task of the main window.
 */
class TransferJobsTest {

    private static MongoServer server;
    private static Shell shell;
    private static ConnectionInfo connection;
    private static MongoDatabase shop;

    @BeforeAll
    static void openMainWindow() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("transfer").toString());
        // A ten-day PRO trial. Tests that need ENTERPRISE switch to it and put this PRO trial back
        // in finally, so every test starts from the same gate.
        TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
        server = MongoStandIn.start();
        shell = new Shell(Display.getDefault());
        ConnectionManager manager = new ConnectionManager();
        // The holder and MainWindow.getInstance are shared by the whole run, so every test works
        // in this one window.
        ConnectionManagerHolder.set(manager);
        MainWindow window = MainWindow.create(shell);
        window.createContents();
        // a connection of the test's own, not saved with the app's connections
        connection = new ConnectionInfo(new ConnectionTarget("stand-in", MongoStandIn.uri(server)));
        shop = connection.getDatabase("shop");
    }

    @AfterAll
    static void close() {
        connection.close();
        shell.dispose();
        server.shutdownNow();
    }

    /**
     * Builds the navigator's connection, database and collection item chain for the class
     * connection.
     */
    private static CollectionItem collection(String db, String name) {
        return new CollectionItem(new DatabaseItem(new ConnectionItem(connection), db), name);
    }

    /**
     * Pumps SWT events so that work posted to the display can run, sleeping 10 ms when none is
     * waiting. After 20 seconds it fails the test instead of returning an unfinished task.
     */
    private static Task await(Task task) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!task.isFinished() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertTrue(task.isFinished(), "task did not finish");
        return task;
    }

    private static String messages(Task task) {
        // Each element is cast to TaskMessage, and the texts are joined with newlines so that one
        // contains check spans all of them.
        return task.getMessages().stream().map(m -> ((TaskMessage) m).toStyledString().getString()).collect(Collectors.joining("\n"));
    }

    @Test
    void copyCollectionCopiesDocumentsAndIndexesToAnotherDatabase() throws Exception {
        shop.getCollection("orders").insertMany(List.of(new Document("_id", 1).append("sku", "a"), new Document("_id", 2).append("sku", "b")));
        shop.getCollection("orders").createIndex(new Document("sku", 1), new IndexOptions().name("sku_1"));
        // Copies shop.orders to backup.orders on the same connection, using the INSERT label
        // provider.
        Task task = await(TransferJobs.run("Copy", TaskType.COPY, OperationType.COPY,
                TransferFactory.create(connection, "shop", "orders", connection, "backup", "orders", false, FieldNameLabelProvider.INSERT, true, false)));
        assertEquals(TaskState.DONE, task.getState(), messages(task));
        assertEquals(2, connection.getDatabase("backup").getCollection("orders").countDocuments());
        // Lists the target's index names. sku_1 can only be there if the copy created it.
        List<String> indexes = connection.getDatabase("backup").getCollection("orders").listIndexes().map(i -> i.getString("name")).into(new ArrayList<>());
        assertTrue(indexes.contains("sku_1"), indexes.toString());
        assertTrue(messages(task).contains("2 document(s) copied."), messages(task));

        // the same _id again: ABORT fails with the clashing _id, SKIP counts the documents as skipped
        Task abort = await(TransferJobs.run("Copy", TaskType.COPY, OperationType.COPY,
                TransferFactory.create(connection, "shop", "orders", connection, "backup", "orders", false, FieldNameLabelProvider.ABORT, false, false)));
        // ABORT stops at the first _id that already exists, so the task ends in ERROR.
        assertEquals(TaskState.ERROR, abort.getState());
        assertTrue(messages(abort).contains("already contains object with _id"), messages(abort));
        Task skip = await(TransferJobs.run("Copy", TaskType.COPY, OperationType.COPY,
                TransferFactory.create(connection, "shop", "orders", connection, "backup", "orders", false, FieldNameLabelProvider.SKIP, false, false)));
        // SKIP finishes without copying anything and counts both existing documents as skipped.
        assertTrue(messages(skip).contains("0 document(s) copied, 2 skipped."), messages(skip));
    }

    @Test
    void importJsonReadsEveryDocumentAcrossChunksAndValidationCountsThem() throws Exception {
        Path file = Files.createTempFile("docs", ".json");
        StringBuilder text = new StringBuilder();
        String padding = "x".repeat(1000);
        // Builds 150 documents of about one kilobyte each, separated by blank lines. The reader
        // has to handle about 150 KB and skip the empty lines between documents.
        for (int i = 0; i < 150; i++) {
            // Each document gives its date in the shell's ISODate form, which the import must
            // accept.
            text.append("{ \"_id\" : ").append(i).append(", \"when\" : ISODate(\"2024-01-02T00:00:00Z\"), \"pad\" : \"").append(padding).append("\" }\n\n");
        }
        Files.writeString(file, text);
        Task task = await(TransferJobs.run("Import", TaskType.IMPORT, OperationType.IMPORT,
                t3.utils.doctransfer.TransferFactory.create(file, connection, "shop", "imported", new ExportOptions())));
        assertEquals(TaskState.DONE, task.getState(), messages(task));
        assertEquals(150, shop.getCollection("imported").countDocuments());
        // validate runs as a task of its own. Without a follow-up action it only reports how many
        // documents parsed.
        assertTrue(messages(await(JsonImportDialog.validate(file, null))).contains("150 documents validated"));

        // The second line has no opening brace. The first line is 11 characters plus a newline, so
        // 12 is the zero-based offset of the second line's first character, where the parser
        // expects a document.
        Files.writeString(file, "{ \"a\" : 1 }\n\"b\" : 2 }");
        Task broken = await(TransferJobs.run("Import", TaskType.IMPORT, OperationType.IMPORT,
                t3.utils.doctransfer.TransferFactory.create(file, connection, "shop", "broken", new ExportOptions())));
        assertEquals(TaskState.ERROR, broken.getState());
        assertTrue(messages(broken).contains("JSON parse error at position 12"), messages(broken));
        // the dialog's import starts only after its file validated
        java.util.concurrent.atomic.AtomicBoolean imported = new java.util.concurrent.atomic.AtomicBoolean();
        // When the file fails validation, the follow-up action is never called, so imported stays
        // false.
        assertTrue(messages(await(JsonImportDialog.validate(file, () -> imported.set(true)))).contains("JSON parse error at position 12"));
        assertFalse(imported.get());
    }

    @Test
    void exportToExcelWritesOneColumnPerFieldPath() throws Exception {
        shop.getCollection("people").insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("address", new Document("city", "Bern")),
                new Document("_id", 2).append("name", "Bob").append("tags", List.of("x"))));
        CollectionItem people = collection("shop", "people");
        Path file = Files.createTempDirectory("excel").resolve("people.xlsx");
        ExcelOptions options = new ExcelOptions();
        // The columns are the collection's field paths, with nested fields flattened into dotted
        // names such as address.city.
        options.setColumns(TransferJobs.fieldPaths(people));
        Task task = await(TransferJobs.run("Export", TaskType.EXPORT, OperationType.EXPORT, new DataTransferTask(
                new MongoSource(connection, FindQuery.forConnection(connection, "shop", "people"), true, false), new ExcelExporter(file, options))));
        assertEquals(TaskState.DONE, task.getState(), messages(task));
        // The array field tags draws a warning that names it.
        assertTrue(messages(task).contains("tags"), "the array column is named in the warning: " + messages(task));
        try (Workbook workbook = WorkbookFactory.create(new FileInputStream(file.toFile()))) {
            Sheet sheet = workbook.getSheetAt(0);
            List<String> header = new ArrayList<>();
            sheet.getRow(0).forEach(cell -> header.add(cell.getStringCellValue()));
            // The header follows the collected paths: _id, name, address.city, and then tags from
            // the second document.
            assertEquals(List.of("_id", "name", "address.city", "tags"), header);
            Row ann = sheet.getRow(1);
            assertEquals("Ann", ann.getCell(1).getStringCellValue());
            assertEquals("Bern", ann.getCell(2).getStringCellValue());
            // A header row plus one row per document gives three physical rows.
            assertEquals(3, sheet.getPhysicalNumberOfRows());
        }

        // a disk that is full fails the export
        Task full = await(TransferJobs.run("Export", TaskType.EXPORT, OperationType.EXPORT, new DataTransferTask(
                new MongoSource(connection, FindQuery.forConnection(connection, "shop", "people"), true, false), new ExcelExporter(Path.of("/dev/full"), options))));
        // /dev/full accepts an open but fails every write for lack of space, so the export task
        // ends in ERROR.
        assertEquals(TaskState.ERROR, full.getState(), messages(full));
    }

    @Test
    void importCsvTypesItsCellsByTheHeader() throws Exception {
        Path file = Files.createTempFile("rows", ".csv");
        // On the second row, the quoted cell keeps its comma, 4.5 becomes a double and the empty
        // member cell is left out.
        Files.writeString(file, "name,age,member\nAnn,31,true\n\"Bob, Jr.\",4.5,\n");
        Task task = await(TransferJobs.run("Import", TaskType.IMPORT, OperationType.IMPORT, new DataTransferTask(
                new CsvSource(ExportInputs.fromPath(file), new CsvOptions()), new CollectionExporter(connection, "shop", "csv", FieldNameLabelProvider.INSERT))));
        assertEquals(TaskState.DONE, task.getState(), messages(task));
        Document ann = shop.getCollection("csv").find(new Document("name", "Ann")).first();
        // Cells are typed from their text: 31 becomes an integer and true becomes a boolean.
        assertEquals(31, ann.get("age"));
        assertEquals(true, ann.get("member"));
        Document bob = shop.getCollection("csv").find(new Document("name", "Bob, Jr.")).first();
        assertEquals(4.5, bob.get("age"));
        assertFalse(bob.containsKey("member"));

        // another delimiter, and no header: the fields are numbered
        Files.writeString(file, "Cy;7\n");
        CsvOptions options = new CsvOptions();
        options.setDelimiter(';');
        options.setHeader(false);
        await(TransferJobs.run("Import", TaskType.IMPORT, OperationType.IMPORT, new DataTransferTask(
                new CsvSource(ExportInputs.fromPath(file), options), new CollectionExporter(connection, "shop", "csv2", FieldNameLabelProvider.INSERT))));
        // The first position gives field1 with the text. The second gives field2, still typed as
        // the integer 7.
        Document cy = shop.getCollection("csv2").find().first();
        assertEquals("Cy", cy.get("field1"));
        assertEquals(7, cy.get("field2"));

        // digits with a leading zero stay text
        Files.writeString(file, "zip\n01234\n089\n");
        await(TransferJobs.run("Import", TaskType.IMPORT, OperationType.IMPORT, new DataTransferTask(
                new CsvSource(ExportInputs.fromPath(file), new CsvOptions()), new CollectionExporter(connection, "shop", "csv3", FieldNameLabelProvider.INSERT))));
        // Read as numbers, these would lose their leading zeros, so both must stay strings, in
        // file order.
        assertEquals(List.of("01234", "089"), shop.getCollection("csv3").find().map(d -> d.get("zip")).into(new ArrayList<>()));
    }

    @Test
    void ultimateToolItemStaysDisabledBelowTheEnterpriseEdition() {
        ToolbarPanel panel = new ToolbarPanel(shell);
        // Under the PRO trial, an Ultimate item is built disabled, and its tooltip names the
        // Ultimate Edition.
        ToolItem pro = panel.addUltimateItem("Data masking", SWT.CHECK, () -> { });
        assertFalse(pro.getEnabled());
        assertTrue(pro.getToolTipText().contains("Ultimate Edition"));
        // A new item added under the ENTERPRISE licence comes out enabled.
        TestLicenceGate.open(new TrialLicense(Edition.ENTERPRISE, LocalDate.now().plusDays(10), false, false));
        try {
            assertTrue(panel.addUltimateItem("Data masking", SWT.CHECK, () -> { }).getEnabled());
        } finally {
            // Puts back the class-wide PRO trial and disposes the panel even when the assert
            // fails.
            TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
            panel.dispose();
        }
    }

    @Test
    void sqlImportTabOpensFromToolsAndKeepsItsValuesForTheNextTab() throws Exception {
        // Gives the session state its own temporary folder for what the tab keeps between
        // openings.
        t3.utils.state.SessionStateStore.initialize(Files.createTempDirectory("state"));
        org.eclipse.swt.widgets.Text target = targetField(openSqlImport());
        target.setText("shop.from_sql");
        // A second opening from the menu must show the text typed into the first tab's target
        // field.
        assertEquals("shop.from_sql", targetField(openSqlImport()).getText());
    }

    @Test
    void sqlImportMasksByTheRulesOfItsDataMaskingTreeAndEmbeddingAChildTableTwiceKeepsItUp() throws Exception {
        // Uses the MariaDB database directly. The table is dropped and refilled so that the
        // preview shows exactly two rows.
        try (SqlConnection sql = SqlConnection.open(new SqlConnectionInfo("jdbc:mariadb://127.0.0.1:3306/nimbus_test", "nimbus"), "nimbus");
             Statement statement = sql.getJdbcConnection().createStatement()) {
            statement.execute("DROP TABLE IF EXISTS masked_buyers");
            statement.execute("CREATE TABLE masked_buyers (id INT PRIMARY KEY, name VARCHAR(40))");
            statement.execute("INSERT INTO masked_buyers VALUES (1, 'Ann'), (2, 'Bob')");
        }
        // Unlike the class connection, this one is saved in the manager; finally removes it again.
        ConnectionInfo saved = ConnectionManagerHolder.get().addConnection("stand-in", MongoStandIn.uri(server));
        try {
            Composite tab = openSqlImport();
            // Answers the next SQL connection dialogs in turn: the URL goes to the first, the two
            // remaining texts to the next two.
            answer("SQL connection", "jdbc:mariadb://127.0.0.1:3306/nimbus_test", "nimbus", "nimbus");
            press(tab, "Connect...");
            // Set up before Choose... so that the table list is answered with masked_buyers as
            // soon as it opens.
            whenOpen("Tables of", dialog -> choose(dialog, "masked_buyers"));
            press(tab, "Choose...");
            // The first multi-line Text of the tab is the preview. It fills later, so the wait
            // pumps events until the second row shows.
            Text preview = (Text) controls(tab).stream().filter(c -> c instanceof Text && (c.getStyle() & SWT.MULTI) != 0).findFirst().get();
            awaitUi(() -> preview.getText().contains("Bob"));

            // the masking tree shows the columns' types as the preview's documents have them; the chosen rule masks the import
            String[] types = new String[1];
            whenOpen("SQL Import - Data Masking", dialog -> {
                Tree tree = (Tree) controls(dialog).stream().filter(c -> c instanceof Tree).findFirst().get();
                // Item 1 under the root is the name column. Selection is fired by hand because
                // setSelection on an SWT Tree sends no event.
                TreeItem name = tree.getItem(0).getItem(1);
                types[0] = tree.getItem(0).getItem(0).getText(1) + ", " + name.getText(1);
                tree.setSelection(name);
                Event select = new Event();
                select.item = name;
                tree.notifyListeners(SWT.Selection, select);
                Combo techniques = (Combo) controls(dialog).stream().filter(c -> c instanceof Combo).findFirst().get();
                // The index relies on the combo listing the techniques in MaskingTechnique's
                // declaration order. select sends no event either, so Selection is fired by hand.
                techniques.select(MaskingTechnique.CHARACTER_MASKING.ordinal());
                techniques.notifyListeners(SWT.Selection, new Event());
                press(dialog, "OK");
            });
            press(tab, "Data masking");
            // The id column is typed Int32 and name is typed String, as the preview's documents
            // hold them.
            assertEquals("Int32, String", types[0]);
            targetField(tab).setText("shop.masked_sql");
            press(tab, "Import");
            // Waits on the first task in the main window's task manager.
            await((Task) MainWindow.getInstance().getTaskManager().getTasks().get(0));
            List<Object> names = new ArrayList<>();
            shop.getCollection("masked_sql").find().forEach(d -> names.add(d.get("name")));
            // CHARACTER_MASKING keeps the first character and puts one star for each remaining
            // character, so a three-letter name becomes a letter and two stars.
            assertEquals(List.of("A**", "B**"), names);

            // the second embedding of a child table names its field twice: the preview's error goes to the field errors, the import's to a message
            for (int i = 0; i < 2; i++) {
                // Each pass answers the table choice with masked_buyers and the join prompt with
                // id = id before pressing Embed child table..., so the same table is embedded
                // twice.
                whenOpen("Tables of", dialog -> choose(dialog, "masked_buyers"));
                answer("SQL connection", "id = id");
                press(tab, "Embed child table...");
            }
            // Waits until the failing preview has cleared its text.
            awaitUi(() -> preview.getText().isEmpty());
            String[] message = new String[1];
            // Collects every label of the SQL Import message dialog and then closes it with OK.
            whenOpen("SQL Import", dialog -> {
                message[0] = controls(dialog).stream().filter(c -> c instanceof Label).map(c -> ((Label) c).getText()).collect(Collectors.joining("\n"));
                press(dialog, "OK");
            });
            press(tab, "Import");
            // The message was captured while Import was being pressed, so the collision text must
            // already be there.
            assertTrue(message[0].contains("field name collision : masked_buyers"), message[0]);
        } finally {
            // Removes the saved connection even when an assert fails.
            ConnectionManagerHolder.get().removeConnection(saved);
        }
    }

    @Test
    void importJsonMasksByTheRulesOfTheFilesDataMaskingTreeAndShowsTheParseErrorOfAFileThatGetsNone() throws Exception {
        Path file = Files.createTempFile("people", ".json");
        // The three names are three, three and two characters long, so masking gives two stars,
        // two stars and one star.
        Files.writeString(file, "{ \"_id\" : 1, \"name\" : \"Ann\" }\n{ \"_id\" : 2, \"name\" : \"Bob\" }\n{ \"_id\" : 3, \"name\" : \"Cy\" }\n");
        Path broken = Files.createTempFile("broken", ".json");
        // The second line has a doubled comma, so this file cannot be parsed and gets no masking
        // tree.
        Files.writeString(broken, "{ \"_id\" : 20, \"name\" : \"Hal\" }\n{ \"_id\": 21, \"name\": \"Ivy\",, }\n");
        String[] error = new String[1];
        // Switched to ENTERPRISE for the masking tool item; finally restores the PRO trial.
        TestLicenceGate.open(new TrialLicense(Edition.ENTERPRISE, LocalDate.now().plusDays(10), false, false));
        try {
            // Everything is set up before open. The import dialog's callback in turn sets up the
            // masking tree for the good file and the message for the broken one, then turns
            // masking on and presses OK.
            whenOpen("Import JSON into stand-in", dialog -> {
                ToolItem masking = Arrays.stream(((ToolBar) controls(dialog).stream().filter(c -> c instanceof ToolBar).findFirst().get()).getItems())
                        .filter(item -> "Data masking".equals(item.getText())).findFirst().get();
                whenOpen("Data masking - " + file.getFileName(), tree -> {
                    Tree fields = (Tree) controls(tree).stream().filter(c -> c instanceof Tree).findFirst().get();
                    // The name field is item 1 under the root. The selection event is sent by
                    // hand, as setSelection sends none.
                    fields.setSelection(fields.getItem(0).getItem(1));
                    Event select = new Event();
                    select.item = fields.getItem(0).getItem(1);
                    fields.notifyListeners(SWT.Selection, select);
                    Combo techniques = (Combo) controls(tree).stream().filter(c -> c instanceof Combo).findFirst().get();
                    techniques.select(MaskingTechnique.CHARACTER_MASKING.ordinal());
                    techniques.notifyListeners(SWT.Selection, new Event());
                    press(tree, "OK");
                });
                whenOpen("Data masking - " + broken.getFileName(), message -> {
                    error[0] = controls(message).stream().filter(c -> c instanceof Label).map(c -> ((Label) c).getText()).collect(Collectors.joining("\n"));
                    press(message, "OK");
                });
                // Checking the tool item and firing Selection opens one masking dialog per file,
                // which the two callbacks above answer.
                masking.setSelection(true);
                masking.notifyListeners(SWT.Selection, new Event());
                press(dialog, "OK");
            });
            // The parse message is captured before open returns, but the documents are written
            // later, so the count is polled.
            JsonImportDialog.open(shell, collection("shop", "masked_json"), List.of(file, broken));
            assertTrue(String.valueOf(error[0]).contains("expecting a name but found ','"), error[0]);
            awaitUi(() -> shop.getCollection("masked_json").countDocuments() == 3);
            List<Object> names = new ArrayList<>();
            shop.getCollection("masked_json").find().forEach(d -> names.add(d.get("name")));
            // Only the good file's three documents arrive, each masked by the same rule.
            assertEquals(List.of("A**", "B**", "C*"), names);
        } finally {
            TestLicenceGate.open(new TrialLicense(Edition.PRO, LocalDate.now().plusDays(10), false, false));
        }
    }

    /** Answers the next dialogs of the title, one after the other, with the texts and OK. */
    private static void answer(String title, String... texts) {
        // Each answered dialog sets up the rest of the texts, so the n-th dialog with this title
        // gets texts[n-1] in its first Text control.
        whenOpen(title, dialog -> {
            ((Text) controls(dialog).stream().filter(c -> c instanceof Text).findFirst().get()).setText(texts[0]);
            press(dialog, "OK");
            if (texts.length > 1) {
                answer(title, Arrays.copyOfRange(texts, 1, texts.length));
            }
        });
    }

    /** Picks the named entry of a dialog's list and presses OK. */
    private static void choose(Shell dialog, String entry) {
        org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) controls(dialog).stream().filter(c -> c instanceof org.eclipse.swt.widgets.List).findFirst().get();
        list.setSelection(list.indexOf(entry));
        press(dialog, "OK");
    }

    /** Hands the dialog whose title starts with the text to the action once it is open; a dialog that fails it is closed. */
    private static void whenOpen(String title, java.util.function.Consumer<Shell> action) {
        // Matches by title prefix among visible shells only, so a dialog that is built but not yet
        // shown waits for a later poll.
        for (Shell open : Display.getDefault().getShells()) {
            if (open.getText().startsWith(title) && open.isVisible()) {
                try {
                    action.accept(open);
                } catch (RuntimeException e) {
                    open.close();
                    throw e;
                }
                return;
            }
        }
        // Not open yet, so it retries every 100 ms on the display thread with no limit. The retry
        // runs only while something pumps events, such as awaitUi, await or a dialog's own loop.
        Display.getDefault().timerExec(100, () -> whenOpen(title, action));
    }

    private static void press(Composite parent, String text) {
        // findFirst().get() throws when no button has exactly this text. Selection is sent to the
        // listeners directly instead of through a click.
        controls(parent).stream().filter(c -> c instanceof Button && text.equals(((Button) c).getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
    }

    private static List<Control> controls(Control control) {
        // Lists the control itself, then all of its descendants depth first.
        List<Control> all = new ArrayList<>(List.of(control));
        if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(child -> all.addAll(controls(child)));
        }
        return all;
    }

    private static void awaitUi(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any pumping, and the deadline is asserted inside the
        // loop, so the test fails after 20 seconds.
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    private static org.eclipse.swt.widgets.Composite openSqlImport() {
        // Fires every menu entry whose text starts with &SQL import, where the ampersand is the
        // SWT mnemonic marker. The tab it opens is then read as the active tab.
        for (org.eclipse.swt.widgets.MenuItem top : shell.getMenuBar().getItems()) {
            for (org.eclipse.swt.widgets.MenuItem item : top.getMenu() == null ? new org.eclipse.swt.widgets.MenuItem[0] : top.getMenu().getItems()) {
                if (item.getText().startsWith("&SQL import")) {
                    item.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                }
            }
        }
        return MainWindow.getInstance().getContentPane().getActiveTab();
    }

    private static org.eclipse.swt.widgets.Text targetField(org.eclipse.swt.widgets.Composite tab) {
        // Searches only the tab's direct children and takes the first editable Text as the target
        // field.
        for (org.eclipse.swt.widgets.Control control : tab.getChildren()) {
            if (control instanceof org.eclipse.swt.widgets.Text && ((org.eclipse.swt.widgets.Text) control).getEditable()) {
                return (org.eclipse.swt.widgets.Text) control;
            }
        }
        throw new AssertionError("no target field");
    }
}
