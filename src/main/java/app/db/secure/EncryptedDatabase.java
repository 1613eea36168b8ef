/*
 * Wraps one SQL-backed capture database so that document names, document contents, entry payloads
 * and change ids are stored encrypted while callers pass and receive plain values. Every public
 * operation first turns a plain collection name into its registry row by HMAC-ing the name with
 * the cipher's key, and caches rows it finds in collectionCache. Each row carries separate ids for
 * the entry metadata store and for the document and index stores. Store work runs as a lambda
 * passed to connection.execute, and most encryption of inputs and decryption of results happens
 * outside that call. Any failure is logged and rethrown as StoreException.
 */
package app.db.secure;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import t3.capture.LicenseCard;
import t3.capture.change.Change;
import app.capture.core.NanoTime;
import t3.capture.db.Collection;
import t3.capture.db.CollectionHandle;
import t3.capture.db.IndexHandle;
import t3.capture.db.LicenseAction;
import t3.capture.db.connection.factory.CollectionRef;
import t3.capture.db.connection.factory.ConnectionFactory;
import t3.capture.db.model.CaptureRecord;
import t3.capture.db.model.CollectionInfo;
import t3.capture.db.model.document.PlainDocument;
import t3.capture.db.model.document.StoredDocument;
import t3.capture.db.model.entry.Entry;
import t3.capture.db.model.entry.StoredEntry;
import t3.capture.db.store.CollectionRegistry;
import t3.capture.db.store.DocumentRecord;
import t3.capture.db.store.DocumentStore;
import t3.capture.db.store.EntryStore;
import t3.capture.db.transaction.DatabaseConnection;
import t3.capture.db.transaction.Transaction;
import t3.capture.db.transaction.Transactional;

public class EncryptedDatabase {

    private final KeyedCipher cipher;
    private final EntryStore metadata;
    private final DocumentStore records;
    private final DocumentRecord indexes;
    private final CollectionRegistry registry;
    /**
     * Maps the hex HMAC of a collection name to its CollectionInfo. Only successful lookups are
     * stored, so an unknown name goes to the registry on every call.
     */
    private final ConcurrentHashMap collectionCache;

    /**
     * The single connection that every store in this class shares, so all their calls inside one
     * execute lambda run as one transaction unit.
     */
    final DatabaseConnection connection;

    {
        // The instance initializer runs before either constructor body, so the cache exists before
        // any lookup can happen.
        collectionCache = new ConcurrentHashMap<String, CollectionInfo>();
    }

    /**
     * The cipher is built first; it loads or creates the data key, and a failure there aborts
     * construction before any database connection is opened. All stores are then bound to the same
     * connection.
     */
    public EncryptedDatabase(CollectionRef collectionRef) throws StoreException {

        try {

            String url = collectionRef.getUrl();

            cipher = new KeyedCipher();
            connection = new DatabaseConnection(ConnectionFactory.open(url));
            metadata = new EntryStore(connection);
            records = new DocumentStore(connection);
            indexes = new DocumentRecord(connection);
            registry = new CollectionRegistry(connection);

            // The registry is initialised before the constructor returns, because every later
            // operation looks collection names up in it.
            connection.execute(() -> {
                registry.init();
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }

    }

    /**
     * Same setup as the other constructor, but the connection open is bounded by the given
     * timeout.
     */
    public EncryptedDatabase(CollectionRef collectionRef, long timeout, TimeUnit unit)
            throws TimeoutException, StoreException {
        try {

            String url = collectionRef.getUrl();

            cipher = new KeyedCipher();
            connection = new DatabaseConnection(ConnectionFactory.open(url, timeout, unit));
            metadata = new EntryStore(connection);
            records = new DocumentStore(connection);
            indexes = new DocumentRecord(connection);
            registry = new CollectionRegistry(connection);

            connection.execute(() -> {
                registry.init();
            });

        } catch (TimeoutException e) {
            // A timeout is logged and rethrown unchanged, so callers can tell it apart from store
            // and key failures.
            Logger.error(e);
            throw e;

        } catch (SQLException | CryptoException e) {
            // SQL and key-loading failures are wrapped in StoreException here without being
            // logged.
            throw new StoreException(e);
        }
    }

    /**
     * Returns only entries whose status is exactly "success", a case-sensitive match. An unknown
     * collection name gives an empty list rather than an error, and so does an entry id that
     * metadata.listCollectionNames does not report.
     */
    @Transactional
    public List getSuccessfulEntries(String collectionName) throws StoreException {

        try {

            Transaction transaction = () -> {
                List entries = new ArrayList<>();

                Optional collectionId = getEntryCollectionId(collectionName);

                if (collectionId.isPresent()) {

                    String key = (String) collectionId.get();

                    List collectionKeys = metadata.listCollectionNames();
                    // The entry id must also be listed by the metadata store. The registry row
                    // alone is not enough, because the store's table may not exist.
                    if (collectionKeys.contains(key)) {

                        for (CaptureRecord entry : (List<CaptureRecord>) metadata.getEntries(key)) {

                            if ("success".equals(entry.getStatus())) {
                                entries.add(entry);
                            }

                        }

                    }
                }

                return entries;

            };

            // The whole filtering runs inside one execute call, and the list built in the lambda
            // is what it returns.
            return (List) connection.execute(transaction);

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Finds one index entry by path and timestamp, and returns it decrypted or as an empty
     * Optional.
     */
    @Transactional
    public Optional findRecord(String collectionName, String path, NanoTime timestamp)
            throws StoreException {

        try {

            // The path is encrypted before the transaction starts, and the index is searched by
            // this ciphertext, never by the plain path.
            byte[] encryptedName = cipher.encrypt(path.getBytes(StandardCharsets.UTF_8));

            Transaction transaction = () -> {
                String collectionId = getDocumentCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));
                return indexes.find(collectionId, encryptedName, timestamp);
            };

            // The entry is decrypted after execute returns. A decryption failure therefore
            // surfaces here and, like a missing collection id, ends as StoreException.
            return ((Optional) connection.execute(transaction))
                    .map(LicenseCard.unchecked(i -> decryptEntry((StoredEntry) i)));

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }

    }

    /**
     * Unlike most methods here, this one does not wrap its work in connection.execute. checkOpen
     * runs first, so a closed connection fails before any registry lookup.
     */
    @Transactional
    public Collection openCollection(String collectionName, NanoTime timestamp) throws StoreException {

        try {

            connection.checkOpen();

            String collectionId = getDocumentCollectionId(collectionName)
                    .orElseThrow(() -> new RuntimeException(
                            "No collection id for collection name: " + collectionName));
            final CollectionHandle handle = records.open(collectionId, timestamp);

            // The returned collection gets this database and the open handle. Both stay in use
            // after this method returns.
            return new DocumentCollection(this, handle);

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * The limit of -1 is not positive, so openCollectionWithSize opens the whole index. A limit of
     * 0 would do the same.
     */
    @Transactional
    public LicenseAction openDefaultCollection(String collectionName, NanoTime timestamp) throws StoreException {
        return this.openCollectionWithSize(collectionName, timestamp, -1);
    }

    /**
     * Opens the index store for a collection without an enclosing execute call. For example, a
     * limit of 50 gives indexes.open(id, timestamp, 50), while 0 or -1 gives the unbounded open.
     */
    @Transactional
    public LicenseAction openCollectionWithSize(String collectionName, NanoTime timestamp, int limit) throws StoreException {

        try {

            connection.checkOpen();

            String collectionId = getDocumentCollectionId(collectionName)
                    .orElseThrow(() -> new RuntimeException(
                            "No collection id for collection name: " + collectionName));

            // A positive limit bounds the opened index; otherwise it is opened whole
            IndexHandle handle = limit > 0 ? indexes.open(collectionId, timestamp, limit) : indexes.open(collectionId, timestamp);

            return new IndexedCollection(this, handle);

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Works like findRecord, but searches the document store and decrypts a StoredDocument into a
     * PlainDocument.
     */
    @Transactional
    public Optional findDocument(String collectionName, String path, NanoTime timestamp)
            throws StoreException {

        try {

            // The path bytes come from the platform default charset here, whereas findRecord
            // encodes its path as UTF-8.
            byte[] encryptedName = cipher.encrypt(path.getBytes());

            Transaction transaction = () -> {
                String collectionId = getDocumentCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));
                return records.find(collectionId, encryptedName, timestamp);
            };

            return ((Optional) connection.execute(transaction))
                    .map(LicenseCard.unchecked(i -> decryptDocument((StoredDocument) i)));

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }

    }

    /**
     * Lists up to size documents for the collection at the given timestamp, then decrypts them in
     * store order after the transaction has returned.
     */
    @Transactional
    public List listDocuments(String collectionName, NanoTime timestamp, int size)
            throws StoreException {

        try {

            Transaction transaction = () -> {
                String collectionId = getDocumentCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));

                return records.list(collectionId, timestamp, size);
            };

            List encryptedDocuments = (List) connection.execute(transaction);

            List objects = new ArrayList<>(encryptedDocuments.size());

            // One document that fails to decrypt aborts the whole call with StoreException, so a
            // partial list is never returned.
            for (StoredDocument document : (List<StoredDocument>) encryptedDocuments) {
                objects.add(decryptDocument(document));
            }

            return objects;

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Drops only the document store data, resolved through the document id. Entry metadata and the
     * registry row stay in place, and removeCollection is the method that removes those as well.
     */
    @Transactional
    public void dropCollection(String collectionName) throws StoreException {

        try {

            connection.execute(() -> {
                String collectionId = getDocumentCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));
                records.drop(collectionId);
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Clears the entry metadata store through the entry id, which is different from the document
     * id that dropCollection uses.
     */
    @Transactional
    public void clearCollection(String collectionName) throws StoreException {

        try {

            connection.execute(() -> {
                String collectionId = getEntryCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));
                metadata.clear(collectionId);
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Stores a CaptureRecord as given. Entry records pass through this class without encryption.
     */
    @Transactional
    public void putEntry(String collectionName, CaptureRecord entry) throws StoreException {

        try {

            connection.execute(() -> {
                String collectionId = getEntryCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));
                metadata.put(collectionId, entry);
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Returns the number of rows reported by the store, taken as the length of the array that
     * insert returns.
     */
    @Transactional
    public int insertDocuments(String collectionName, List<PlainDocument> records) throws StoreException {
        // Encryption runs before the try block, so a runtime failure inside encryptDocument
        // propagates as is rather than as StoreException.
        List encryptedRecords = (List) records.stream()
                .map(this::encryptDocument)
                .toList();

        try {

            Transaction transaction = () -> {
                String collectionId = getDocumentCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));
                // The parameter named records hides the field of the same name, so the document
                // store must be reached through this.records.
                return this.records.insert(collectionId, encryptedRecords).length;
            };

            return (int) connection.execute(transaction);

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Replaces the collection's entire index content with the given entries. The entries are
     * encrypted before the transaction, as in insertDocuments.
     */
    @Transactional
    public int replaceDocuments(String collectionName, List<Entry> records) throws StoreException {
        List encryptedRecords = (List) records.stream()
                .map(this::encryptEntry)
                .toList();

        try {

            Transaction transaction = () -> {
                String collectionId = getDocumentCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));
                // Clear comes before insert inside one execute call, so after success the index
                // holds exactly the new entries and nothing older.
                this.indexes.clear(collectionId);
                return this.indexes.insert(collectionId, encryptedRecords);
            };

            return (int) connection.execute(transaction);

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Returns the count that metadata.update reports for the record. Like putEntry, it stores the
     * record unencrypted.
     */
    @Transactional
    public int updateEntry(String collectionName, CaptureRecord entry) throws StoreException {

        try {

            Transaction transaction = () -> {
                String collectionId = getEntryCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException(
                                "No collection id for collection name: " + collectionName));
                return metadata.update(collectionId, entry);
            };

            return (int) connection.execute(transaction);

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Removes everything recorded at one timestamp from all three stores of a collection.
     */
    @Transactional
    public void deleteDocument(String collectionName, NanoTime timestamp) throws StoreException {

        try {

            connection.execute(() -> {
                // Both ids are resolved before any delete, so a collection missing either id fails
                // with nothing removed.
                String metadataCollectionId = getEntryCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
                String collectionId = getDocumentCollectionId(collectionName)
                        .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
                // The document and index stores are both keyed by the document id; only the
                // metadata store uses the entry id.
                this.records.delete(collectionId, timestamp);
                this.indexes.delete(collectionId, timestamp);
                metadata.delete(metadataCollectionId, timestamp);
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Registers the collection under its name hash if no row exists yet. The cache is left alone,
     * since misses are never cached and the next lookup will find the new row.
     */
    @Transactional
    public void createCollectionIfAbsent(String collectionName) throws StoreException {

        try {

            String hashedName = cipher.hashName(collectionName);

            connection.execute(() -> {
                // The check and the create share one execute call, so a second call with the same
                // name creates no second row.
                if (registry.lookup(hashedName).isEmpty())
                    registry.create(hashedName);
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Nothing happens, and no error is raised, when the registry is not open. Each store is
     * cleaned up only if its id resolves, so a partly registered collection can still be removed.
     */
    @Transactional
    public void removeCollection(String collectionName) throws StoreException {

        try {

            connection.execute(() -> {
                if (registry.isOpen()) {

                    Optional getEntryCollectionId = getEntryCollectionId(collectionName);
                    if (getEntryCollectionId.isPresent()) {
                        String entryCollectionId = (String) getEntryCollectionId.get();
                        metadata.drop(entryCollectionId);
                    }

                    Optional collectionId = getDocumentCollectionId(collectionName);
                    if (collectionId.isPresent()) {
                        String id = (String) collectionId.get();
                        records.remove(id);
                    }

                    // The registry row is removed only after both store ids have been read from
                    // it.
                    Optional hashedName = getCollectionKey(collectionName);
                    if (hashedName.isPresent()) {
                        registry.remove((String) hashedName.get());
                    }
                    // The cache entry is evicted last, because the lookups above may have just
                    // added it to the cache again.
                    collectionCache.remove(cipher.hashName(collectionName));

                }
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Returns true only when the registry reports exactly one renamed row, and false when the
     * registry is not open.
     */
    @Transactional
    public boolean renameCollection(String collectionName, String newCollectionName)
            throws StoreException {

        try {

            String hashedName = cipher.hashName(collectionName);
            String hashedNewName = cipher.hashName(newCollectionName);

            Transaction transaction =  () -> {
                if (registry.isOpen()) {
                    return registry.rename(hashedName, hashedNewName) == 1;
                }
                return false;
            };

            boolean renamed = (boolean) connection.execute(transaction);

            // Only the old hash is evicted, and only after a successful rename. Otherwise the old
            // name would keep resolving from the cache. The new name is cached on its first
            // lookup.
            if (renamed) {
                collectionCache.remove(hashedName);
            }

            return renamed;

        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * All three accessors below go through the same cached lookup and differ only in which field
     * of CollectionInfo they return.
     */
    private Optional<String> getCollectionKey(String collectionName)
            throws SQLException {
        return lookupCollectionInfo(collectionName).map((info) -> info.getKey());
    }

    private Optional<String> getDocumentCollectionId(String collectionName) throws SQLException {
        return lookupCollectionInfo(collectionName).map((info) -> info.getDocumentId());
    }

    private Optional<String> getEntryCollectionId(String collectionName) throws SQLException {
        return lookupCollectionInfo(collectionName).map((info) -> info.getEntryId());
    }

    // Collections are registered under the HMAC of their name; found infos are cached by that hash
    private Optional<CollectionInfo> lookupCollectionInfo(String collectionName) throws SQLException {
        String hashedName = cipher.hashName(collectionName);
        // containsKey and get are two separate calls, so an entry removed between them would make
        // Optional.of receive null.
        if (collectionCache.containsKey(hashedName)) {
            return Optional.of((CollectionInfo) collectionCache.get(hashedName));
        } else {
            Optional collectionInfo = registry.lookup(hashedName);
            if (collectionInfo.isEmpty()) {
                return Optional.empty();
            }

            CollectionInfo info = (CollectionInfo) collectionInfo.get();
            // Only found rows are cached. An empty result returns before this line.
            collectionCache.put(hashedName, info);

            return Optional.of(info);
        }
    }

    /**
     * Only the name and the data are encrypted. The timestamp and creation time are stored in
     * clear, so the stores can select and order by them.
     */
    private StoredDocument encryptDocument(PlainDocument document) {
        NanoTime timestamp = document.getTimestamp();
        LocalDateTime createdAt = document.getCreatedAt();
        // The name goes through encryptChars, while the data goes through encrypt. decryptDocument
        // mirrors this with decryptToString for the name and decrypt for the data.
        byte[] name = cipher.encryptChars(document.getName().toCharArray());
        byte[] data = cipher.encrypt(document.getData());
        return new StoredDocument(timestamp, name, createdAt, data);
    }

    /**
     * Reverses encryptDocument and throws CryptoException if either the name or the data fails to
     * decrypt.
     */
    private PlainDocument decryptDocument(StoredDocument document)
            throws CryptoException {
        NanoTime timestamp = document.getTimestamp();
        LocalDateTime createdAt = document.getCreatedAt();
        byte[] data = document.getEncryptedData();
        String name = cipher.decryptToString(document.getEncryptedName());
        byte[] decrypted = cipher.decrypt(data);
        return new PlainDocument(timestamp, name, createdAt, decrypted);
    }

    /**
     * Builds the encrypted form of an index entry. The values are serialised to a string, encoded
     * as UTF-8 and encrypted as one payload, while the change id and change token are each
     * encrypted separately.
     */
    private StoredEntry encryptEntry(Entry entry) {
        NanoTime timestamp = entry.getTimestamp();
        LocalDateTime createdAt = entry.getCreatedAt();
        byte[] values = Entry.serializeValues(entry.getValues()).getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = cipher.encrypt(values);
        byte[] encryptedChangeId = cipher.encryptChars(entry.getChange().getId()
                .toString().toCharArray());
        byte[] encryptedChangeToken = cipher.encryptChars(entry.getChange().getToken()
                .toCharArray());
        return new StoredEntry(encryptedChangeId, encryptedChangeToken, timestamp, createdAt, encrypted);
    }

    /**
     * Reverses encryptEntry for the payload and the change id. The stored change token is not read
     * back, and the Change is rebuilt from its id alone.
     */
    private Entry decryptEntry(StoredEntry entry)
            throws CryptoException {
        NanoTime timestamp = entry.getTimestamp();
        LocalDateTime createdAt = entry.getCreatedAt();
        String encrypted = cipher.decryptToString(entry.getEncryptedPayload());
        String changeId = cipher.decryptToString(entry.getEncryptedChange());
        // The decrypted payload string is parsed back into the value list that
        // Entry.serializeValues produced.
        List values = Entry.parseValues(encrypted);
        return new Entry(Change.parse(changeId), timestamp, createdAt, values);
    }
}
