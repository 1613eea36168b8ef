/*
 * Watches every user collection of every open connection and writes each change into the
 * Collection History store. One scanner thread runs every two seconds: it lists the databases and
 * collections of each open connection and starts a daemon watcher thread for each collection not
 * yet watched. The shared watched set, keyed by storeName, keeps each collection to a single
 * watcher. A watcher opens a change stream with update lookup, makes sure the store collection
 * exists and passes each change to follow. follow either records the change or ends the watch on
 * drop, rename, invalidate or dropDatabase. When a watch ends for any reason its name leaves the
 * set, so the next scan can start it again.
 */
package t3.history;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.changestream.ChangeStreamDocument;
import com.mongodb.client.model.changestream.FullDocument;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.capture.core.NanoTime;
import app.db.secure.EncryptedDatabase;
import app.db.secure.StoreException;
import t3.capture.db.connection.factory.CollectionRef;
import t3.capture.db.model.CaptureRecord;
import t3.capture.db.model.document.PlainDocument;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;

/**
 * Records into Collection History each change of the documents of the open connections'
 * collections while capture is enabled: the document's new version (empty when it was deleted)
 * and a change entry. The changes come from each collection's change stream; a server that gives
 * none is told once in the log and not captured.
 */
public class HistoryRecorder {
    /**
     * Pause between scans, so a new collection is picked up at most this long after it appears,
     * plus the time the scan takes.
     */
    private static final long SCAN_MILLIS = 2000;
    /**
     * Skipped so the server's own databases are never watched.
     */
    private static final Set<String> SYSTEM_DATABASES = Set.of("admin", "local", "config");
    /**
     * Shared by every recorder and by the history dialog; created lazily under the class lock in
     * store().
     */
    private static EncryptedDatabase store;

    /**
     * A concurrent set, because watcher threads remove names while the scanner adds them; add
     * returning false is what prevents a second watcher.
     */
    private final Set<String> watched = ConcurrentHashMap.newKeySet();
    private Thread scanner;
    /**
     * volatile so the scanner and the watcher threads see stop() without locking.
     */
    private volatile boolean stopped;

    public void start() {
        Logger.info("Collection History recording started");
        scanner = new Thread(this::scan, "HistoryRecorder");
        // A daemon thread, so it never keeps the JVM alive.
        scanner.setDaemon(true);
        scanner.start();
    }

    /** Stops looking for collections to watch; a watch under way ends at its next change, unrecorded. */
    public void stop() {
        stopped = true;
        // The interrupt wakes the scanner from its sleep, so it returns at once instead of waiting
        // out the two seconds.
        scanner.interrupt();
    }

    /** The store of Collection History in the history folder, opened once. */
    public static synchronized EncryptedDatabase store() throws StoreException {
        // Synchronized so that concurrent callers from watchers and the dialog get the same single
        // instance; if the constructor throws, store stays null and the next call tries again.
        if (store == null) {
            store = new EncryptedDatabase(new CollectionRef("history"));
        }
        return store;
    }

    /** The name a collection's history is kept under. */
    public static String storeName(ConnectionInfo connection, String database, String collection) {
        // For example, connection id c1, database shop and collection orders give c1:shop.orders.
        return connection.getId() + ":" + database + "." + collection;
    }

    private void scan() {
        while (!stopped) {
            ConnectionManager manager = ConnectionManager.getInstance();
            // A null manager is treated as having no connections, so the loop just sleeps and
            // tries again.
            for (ConnectionInfo connection : manager == null ? List.<ConnectionInfo>of() : manager.getConnections()) {
                if (connection.isOpen()) {
                    watchCollections(connection);
                }
            }
            try {
                Thread.sleep(SCAN_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt from stop ends the thread without a further scan.
                return;
            }
        }
    }

    private void watchCollections(ConnectionInfo connection) {
        try {
            for (String database : connection.getDatabases()) {
                if (!SYSTEM_DATABASES.contains(database)) {
                    for (String collection : connection.getDatabase(database).listCollectionNames()) {
                        // add returns false for a name that is already watched, so repeated scans
                        // start no duplicate watchers.
                        if (watched.add(storeName(connection, database, collection))) {
                            Thread watcher = new Thread(() -> watch(connection, database, collection), "HistoryRecorder " + database + "." + collection);
                            watcher.setDaemon(true);
                            watcher.start();
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // A connection whose collections cannot be listed is skipped for this scan only; the
            // debug level keeps repeated failures out of normal logs.
            Logger.debug(e, "Cannot list the collections of {}", connection);
        }
    }

    private void watch(ConnectionInfo connection, String database, String collection) {
        String name = storeName(connection, database, collection);
        MongoCollection<Document> source = connection.getDatabase(database).getCollection(collection);
        // UPDATE_LOOKUP makes the server attach the current full document to updates, so record
        // stores the whole version rather than only the changed fields.
        try (MongoChangeStreamCursor<ChangeStreamDocument<Document>> changes = source.watch().fullDocument(FullDocument.UPDATE_LOOKUP).cursor()) {
            // Runs only after the change stream has opened, so a server that refuses the stream
            // fails above and leaves no empty history collection.
            store().createCollectionIfAbsent(name);
            ChangeStreamDocument<Document> change;
            // next blocks until the server sends a change; the body is empty because all the work
            // happens in the condition, through follow.
            while ((change = changes.next()) != null && !stopped && follow(connection, name, change)) {
            }
        } catch (RuntimeException | StoreException e) {
            // Server errors and store errors end only this collection's watch and are logged with
            // their message alone.
            Logger.warn("Collection History does not capture {}.{}: {}", database, collection, e.getMessage());
        } finally {
            // Always releases the name, so a later scan can start a new watch for the collection,
            // for example after it is dropped and created again.
            watched.remove(name);
        }
    }

    /**
     * Records a change of a document; the history of a dropped collection is dropped, that of a
     * renamed one renamed. False when the collection is gone, which ends its watch.
     */
    private static boolean follow(ConnectionInfo connection, String name, ChangeStreamDocument<Document> change) throws StoreException {
        // Only the four types listed below end the watch; any other type, such as insert, update,
        // replace or delete, is recorded and keeps the watch running.
        switch (change.getOperationTypeString()) {
        case "drop":
            store().dropCollection(name);
            return false;
        case "rename":
            MongoNamespace target = change.getDestinationNamespace();
            if (target != null) {
                // The history moves to the store name of the target namespace on the same
                // connection; without a destination nothing is renamed, but the watch still ends.
                store().renameCollection(name, storeName(connection, target.getDatabaseName(), target.getCollectionName()));
            }
            return false;
        case "invalidate":
        case "dropDatabase":
            // These end the watch without touching the stored history.
            return false;
        default:
            record(name, change);
            return true;
        }
    }

    private static void record(String name, ChangeStreamDocument<Document> change) throws StoreException {
        Document full = change.getFullDocument();
        // The id comes from the full document when there is one, otherwise from the document key,
        // as for deletes; if neither exists, the stored key is _id null.
        Object id = full != null ? full.get("_id") : change.getDocumentKey() == null ? null : change.getDocumentKey().get("_id");
        // A single NanoTime goes into both the document version and the entry, so the two carry
        // the same timestamp.
        NanoTime now = NanoTime.now();
        // Zero bytes stand for a document that has no full version, which the dialog skips.
        byte[] data = full == null ? new byte[0] : full.toJson().getBytes(StandardCharsets.UTF_8);
        store().insertDocuments(name, List.of(new PlainDocument(now, new Document("_id", id).toJson(), LocalDateTime.now(), data)));
        // The entry is written after the document and always with status success, which is what
        // getSuccessfulEntries lists.
        store().putEntry(name, new CaptureRecord(now, LocalDateTime.now(), change.getOperationTypeString(), "success"));
    }
}
