/*
 * Exercises EncryptedDatabase on a fresh temporary data directory. Each test writes documents and
 * capture records into a named store and reads them back with point-in-time lookups. The first
 * test then closes the connection and scans the raw store file to check that collection names,
 * document names and contents never appear in clear text. Each test opens the same store a second
 * time to show the data key is found again. The second test reopens after rotating keys from one
 * StringEncryptor algorithm to another and checks the stored document still decrypts.
 */
package app.db.secure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import app.capture.core.NanoTime;
import t3.capture.db.connection.factory.CollectionRef;
import t3.capture.db.model.CaptureRecord;
import t3.capture.db.model.document.PlainDocument;
import t3.history.store.local.paths.HistoryPaths;
import t3.utils.AppPaths;
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.crypto.StringEncryptor;

class EncryptedDatabaseTest {

    @Test
    void aDocumentAtATimeIsItsLatestCapturedVersionAndTheStoreHoldsNothingReadable() throws Exception {
        // A new temporary directory is set before the store is constructed, so each test gets its
        // own data directory.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("history").toString());
        EncryptedDatabase store = new EncryptedDatabase(new CollectionRef("store"));
        store.createCollectionIfAbsent("shop.orders");
        // Both versions share the name orders/1, so they are two versions of one document, taken
        // at times 100 and 200.
        store.insertDocuments("shop.orders", List.of(version(100, "{\"total\": 5}"), version(200, "{\"total\": 7}")));
        store.putEntry("shop.orders", new CaptureRecord(NanoTime.of(100), LocalDateTime.now(), "update", "success"));
        store.putEntry("shop.orders", new CaptureRecord(NanoTime.of(200), LocalDateTime.now(), "update", "failed"));

        // findDocument returns the latest version at or before the asked time. At 150 it gives the
        // version from 100, at 200 it gives the version from exactly 200, and at 99, before both,
        // it gives nothing.
        assertEquals("{\"total\": 5}", data(store.findDocument("shop.orders", "orders/1", NanoTime.of(150))));
        assertEquals("{\"total\": 7}", data(store.findDocument("shop.orders", "orders/1", NanoTime.of(200))));
        assertTrue(store.findDocument("shop.orders", "orders/1", NanoTime.of(99)).isEmpty());
        // Listing at 150 returns one row per document name rather than per version, so the two
        // versions give one row; 10 is the most rows wanted.
        List<?> listed = store.listDocuments("shop.orders", NanoTime.of(150), 10);
        assertEquals(1, listed.size());
        assertEquals("orders/1", ((PlainDocument) listed.get(0)).getName());
        // Of the two records, only the one whose status is "success" counts.
        assertEquals(1, store.getSuccessfulEntries("shop.orders").size());

        // The connection is closed before the file is read and before the same store is opened a
        // second time.
        store.connection.getConnection().close();
        byte[] file = Files.readAllBytes(HistoryPaths.ROOT.resolve("store.mv.db"));
        // ISO_8859_1 maps every byte to one char, so any byte content decodes and ASCII text is
        // found wherever its bytes occur.
        String content = new String(file, StandardCharsets.ISO_8859_1);
        for (String secret : List.of("shop.orders", "orders/1", "total")) {
            assertFalse(content.contains(secret), secret + " is readable in the store");
        }
        // a second opening finds the data key again
        EncryptedDatabase reopened = new EncryptedDatabase(new CollectionRef("store"));
        // Reading at 300, later than both versions, must give the version from 200. That only
        // works if the reopened store recovered the data key.
        assertArrayEquals("{\"total\": 7}".getBytes(StandardCharsets.UTF_8),
                ((PlainDocument) reopened.findDocument("shop.orders", "orders/1", NanoTime.of(300)).get()).getData());
        reopened.connection.getConnection().close();
    }

    @Test
    void aRotatedKeyStillDecrypts() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("history").toString());
        EncryptedDatabase store = new EncryptedDatabase(new CollectionRef("rotated"));
        store.createCollectionIfAbsent("shop.orders");
        store.insertDocuments("shop.orders", List.of(version(100, "{\"total\": 5}")));
        store.connection.getConnection().close();

        // as AppRunner's migrateEncryption does when the encryption changes
        KeyedCipher.rotateKeys(StringEncryptor.forAlgorithm(EncryptionAlgorithm.AES_CBC), StringEncryptor.forAlgorithm(EncryptionAlgorithm.AES_GCM));

        EncryptedDatabase reopened = new EncryptedDatabase(new CollectionRef("rotated"));
        // The one version was written at 100, so a lookup at exactly 100 finds it.
        assertEquals("{\"total\": 5}", data(reopened.findDocument("shop.orders", "orders/1", NanoTime.of(100))));
        reopened.connection.getConnection().close();
    }

    /**
     * Every version uses the document name orders/1, and the JSON is stored as UTF-8 bytes.
     */
    private static PlainDocument version(long time, String json) {
        return new PlainDocument(NanoTime.of(time), "orders/1", LocalDateTime.now(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Optional.get throws NoSuchElementException on an empty result, so this helper is only used
     * where a hit is expected.
     */
    private static String data(Optional<?> document) {
        return new String(((PlainDocument) document.get()).getData(), StandardCharsets.UTF_8);
    }
}
