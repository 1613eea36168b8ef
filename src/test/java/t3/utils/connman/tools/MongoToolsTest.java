/*
 * Runs mongodump and mongorestore as tasks of the main window against an in-process MongoServer,
 * using the scripts in stubs/bin that MongoTools.choose selects as custom tools. It also checks
 * how MongoToolsContainer lists bundled tools and which tool it keeps. Setup points the data
 * directory at a temporary folder, installs a PRO licence, builds the main window with a fresh
 * ConnectionManager, adds a connection and selects the tools; teardown undoes these steps. Tool
 * runs finish while the SWT display has to keep dispatching, so finished pumps the event loop
 * until the task completes.
 */
package t3.utils.connman.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.common.license.standalone.LicenseRecord;
import t3.connections.impl.DefaultConnectionService;
import t3.dataman.gui.MainWindow;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.TestLicenceGate;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;
import t3.utils.mongotools.MongoTools;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskMessage;
import t3.utils.tasks.TaskState;

class MongoToolsTest {
    /**
     * Resolved against the working directory, so the tests must run from the folder that holds
     * stubs/bin.
     */
    static final Path STUBS = Paths.get("stubs/bin").toAbsolutePath();

    @TempDir
    Path dataDir;
    MongoServer server;
    Shell shell;
    ConnectionInfo connection;

    @BeforeEach
    void openMainWindow() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        // the stand-ins' start scripts run on this test's class path
        Files.writeString(Paths.get("target/stubs.classpath"), System.getProperty("java.class.path"));
        TestLicenceGate.open(new LicenseRecord("T-12", Edition.PRO, LocalDate.now().plusDays(300), "Test User"));
        server = MongoStandIn.start();
        shell = new Shell(Display.getDefault());
        ConnectionManager manager = new ConnectionManager();
        ConnectionManagerHolder.set(manager);
        MainWindow window = MainWindow.create(shell);
        window.createContents();
        window.setConnectionService(new DefaultConnectionService(manager));
        // The ConnectionInfo returned here is the one that close removes from the manager again.
        connection = new DefaultConnectionService(manager).addConnection(MongoStandIn.uri(server));
        MongoTools.choose(MongoTools.custom("mongodump", STUBS.resolve("mongodump").toString()));
        MongoTools.choose(MongoTools.custom("mongorestore", STUBS.resolve("mongorestore").toString()));
    }

    @AfterEach
    void close() throws Exception {
        ConnectionManager.getInstance().removeConnection(connection);
        shell.dispose();
        server.shutdownNow();
        TestLicenceGate.open(null);
    }

    @Test
    void dumpAndRestoreRunTheChosenToolsAsTasks() throws Exception {
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("n", 1), new Document("n", 2)));
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("name", "Ada"));
        File out = dataDir.resolve("dump").toFile();

        // The dump must report both documents of orders and write one BSON file per collection
        // under out/shop.
        Task dump = finished(MongoToolJobs.startDump(shell, connection, "shop", out));
        assertEquals(TaskState.DONE, dump.getState(), messages(dump));
        assertTrue(messages(dump).contains("done dumping shop.orders (2 documents)"), messages(dump));
        assertTrue(new File(out, "shop/orders.bson").isFile());

        // Restores the shop folder that the dump wrote into another database, then checks that the
        // document count and a string field came through.
        Task restore = finished(MongoToolJobs.startRestore(shell, connection, "shop2", new File(out, "shop")));
        assertEquals(TaskState.DONE, restore.getState(), messages(restore));
        assertEquals(2, connection.getDatabase("shop2").getCollection("orders").countDocuments());
        assertEquals("Ada", connection.getDatabase("shop2").getCollection("customers").find().first().getString("name"));
    }

    @Test
    void aFailingToolFailsItsTaskWithTheToolsError() throws Exception {
        // The source folder does not exist, so the tool exits with an error. The task ends in
        // ERROR, and its messages keep the tool's own error text.
        Task restore = finished(MongoToolJobs.startRestore(shell, connection, "shop2", dataDir.resolve("missing").toFile()));
        assertEquals(TaskState.ERROR, restore.getState());
        assertTrue(messages(restore).contains("mongorestore failed: don't know what to do with"), messages(restore));
    }

    @Test
    void toolsPanelShowsBundledVersionsAndEnablesOnlyBundledTools() throws Exception {
        Path tools = Files.createDirectories(dataDir.resolve("tools"));
        // only mongodump is bundled; its start script finds the project from where it lies, so it calls stubs/bin's
        Files.writeString(tools.resolve("mongodump"), "#!/bin/sh\nexec " + STUBS.resolve("mongodump") + " \"$@\"\n");
        // The script is written without the executable bit, and a shell script cannot be run
        // without it.
        tools.resolve("mongodump").toFile().setExecutable(true);
        // Points the bundled-tools lookup at this directory, which holds only mongodump. finally
        // clears the property for the tests that follow.
        System.setProperty("nimbus.toolsDir", tools.toString());
        try {
            MongoToolsContainer container = new MongoToolsContainer(shell);
            container.setEnabled(true);
            // The version appears on the radio button only after the loop has pumped the display,
            // so the loop waits up to 20 seconds for a label that shows it.
            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end && radios(container).stream().noneMatch(b -> b.getText().contains("ver. 100.9.4"))) {
                if (!Display.getDefault().readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            Button dumpBundled = radios(container).stream().filter(b -> b.getText().startsWith("Use the 'mongodump' executable (ver. 100.9.4) bundled")).findFirst().get();
            Button restoreBundled = radios(container).stream().filter(b -> b.getText().startsWith("Use the 'mongorestore' executable bundled")).findFirst().get();
            // Only the bundled mongodump option is enabled, because the tools directory holds no
            // mongorestore script.
            assertTrue(dumpBundled.isEnabled());
            assertFalse(restoreBundled.isEnabled());
        } finally {
            System.clearProperty("nimbus.toolsDir");
        }
    }

    @Test
    void toolsPanelGivesTheToolSetLast() {
        MongoToolsContainer container = new MongoToolsContainer(shell);
        container.setDumpTool(MongoTools.fromPath("mongodump"));
        container.setDumpTool(MongoTools.custom("mongodump", "/opt/mongodump"));
        // The second setDumpTool replaces the first, so the container reports the custom path.
        assertEquals("/opt/mongodump", container.getDumpTool().getPath());
    }

    /**
     * Collects radio buttons depth first, each control before its children. SWT.RADIO is tested as
     * a bit of the style mask.
     */
    private static List<Button> radios(Control root) {
        List<Button> found = new java.util.ArrayList<>();
        if (root instanceof Button && (root.getStyle() & SWT.RADIO) != 0) {
            found.add((Button) root);
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(radios(child));
            }
        }
        return found;
    }

    /**
     * Pumps the display until the task is finished or 60 seconds pass, sleeping 20 ms whenever no
     * event was waiting. It returns the task either way, so a timeout shows up as a wrong state in
     * the caller's assert.
     */
    private static Task finished(Task task) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!task.isFinished() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        return task;
    }

    private static String messages(Task task) {
        // Joins the styled text of every message with newlines, so one contains check, or one
        // failure message, covers all of them.
        return task.getMessages().stream().map(m -> m.toStyledString().getString()).collect(Collectors.joining("\n"));
    }
}
