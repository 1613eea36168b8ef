/*
 * Checks that HistoryRecorder, while CaptureRules are enabled, stores each version of a changed
 * document, so a lookup at a time between two updates gives the earlier value. It also checks that
 * disabling stops the recorder, that enabling again resumes it, and that dropping the collection
 * drops its history. The recorder works on its own thread, so every check polls with waitFor. The
 * first loop keeps issuing updates until one is recorded, because the shown code gives no moment
 * at which recording is known to have begun.
 */
package t3.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.capture.core.NanoTime;
import de.bwaldvogel.mongo.MongoServer;
import stubs.mongo.MongoStandIn;
import t3.capture.db.model.document.PlainDocument;
import t3.history.rules.CaptureRules;
import t3.utils.AppPaths;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionManagerHolder;

class HistoryRecorderTest {

    @Test
    void recorderCapturesEachVersionOfAChangedDocument() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("capture").toString());
        MongoServer server = new MongoServer(new MongoStandIn(true));
        // Port 0 makes the server bind any free port; MongoStandIn.uri then gives the address in
        // use.
        server.bind("127.0.0.1", 0);
        try {
            ConnectionManager manager = new ConnectionManager();
            ConnectionManagerHolder.set(manager);
            ConnectionInfo connection = manager.addConnection("local", MongoStandIn.uri(server));
            var orders = connection.getDatabase("shop").getCollection("orders");
            orders.insertOne(new Document("_id", 1).append("total", 1));
            // turned on as the preferences turn it on
            CaptureRules.enable();
            // The store name for this connection, database and collection; every lookup below goes
            // through it.
            String name = HistoryRecorder.storeName(connection, "shop", "orders");

            // A one-element array lets the lambdas increase the value; it always holds the last
            // total written.
            int[] total = {1};
            waitFor(() -> {
                // Each poll writes the next total, so if the first entry appears on the third
                // poll, total[0] is 4.
                orders.updateOne(new Document("_id", 1), new Document("$set", new Document("total", ++total[0])));
                return entries(name) > 0;
            });
            // a version is stamped when it is recorded: wait for the last update's before taking the time
            waitFor(() -> {
                try {
                    // The lookup throws until a version exists, and that counts as not yet.
                    return totalAt(name, NanoTime.now()) == total[0];
                } catch (Exception e) {
                    return false;
                }
            });
            // Taken after the version holding total[0] is stamped and before the update to 100, so
            // a lookup at this time must give total[0].
            NanoTime between = NanoTime.now();
            int captured = entries(name);
            orders.updateOne(new Document("_id", 1), new Document("$set", new Document("total", 100)));
            waitFor(() -> entries(name) > captured);

            assertEquals(total[0], totalAt(name, between));
            assertEquals(100, totalAt(name, NanoTime.now()));

            // turned off, the recorder stops: it looks for no collections, and the watch under way records no more
            CaptureRules.disable();
            // Waits until no thread named "HistoryRecorder" is alive.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HistoryRecorder")));
            orders.updateOne(new Document("_id", 1), new Document("$set", new Document("total", 200)));
            // Gives a late write a second to appear; the latest version must still be 100.
            Thread.sleep(1000);
            assertEquals(100, totalAt(name, NanoTime.now()));

            // turned on again, it records again; the history of a dropped collection is dropped with it
            CaptureRules.enable();
            waitFor(() -> {
                // Written values are always above 200, and the check uses a strict greater-than,
                // so the 200 written while disabled cannot satisfy it.
                orders.updateOne(new Document("_id", 1), new Document("$set", new Document("total", ++total[0] + 200)));
                try {
                    return totalAt(name, NanoTime.now()) > 200;
                } catch (Exception e) {
                    return false;
                }
            });
            orders.drop();
            waitFor(() -> {
                try {
                    // After the drop, a lookup for the document finds nothing.
                    return HistoryRecorder.store().findDocument(name, "{\"_id\": 1}", NanoTime.now()).isEmpty();
                } catch (Exception e) {
                    return false;
                }
            });

        } finally {
            // Disabled in finally so the recorder does not keep running after the test.
            CaptureRules.disable();
            server.shutdownNow();
        }
    }

    /**
     * Any failure counts as zero entries, so waitFor simply keeps polling.
     */
    private static int entries(String name) {
        try {
            return HistoryRecorder.store().getSuccessfulEntries(name).size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Version data is UTF-8 JSON text, parsed to read "total"; get() throws when no version
     * exists, which the callers catch.
     */
    private static int totalAt(String name, NanoTime time) throws Exception {
        PlainDocument version = (PlainDocument) HistoryRecorder.store().findDocument(name, "{\"_id\": 1}", time).get();
        return Document.parse(new String(version.getData(), StandardCharsets.UTF_8)).getInteger("total");
    }

    /**
     * Checks the condition before each 200 ms sleep and fails with "timed out" after 15 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(200);
        }
    }
}
