/*
 * Writes exported documents into a MongoDB collection in unordered bulk batches. open resolves the
 * connection (given directly or taken from a provider), applies the drop or clear policy and
 * creates the collection; write assigns ids where needed and buffers documents, handing full
 * batches to a three-thread pool; finish waits for those batches and flushes the remainder on the
 * caller's thread; close releases the connection and stops the pool. Duplicate-_id failures from a
 * bulk write are retried according to the write policy, while any other write error aborts the
 * export. Helpers copy a source collection's indexes and detect a clustered index for callers that
 * replicate a collection.
 */
package t3.utils.export.output;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;
import com.mongodb.bulk.BulkWriteError;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.utils.DocumentFields;
import t3.utils.NamedThread;
import t3.utils.connman.ConnectionUnavailableException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.doctransfer.ExportException;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.CollationParseException;
import t3.utils.conversion.DocumentConverter;
import t3.utils.format.json.text.JsonFormatter;
import t3.dataman.gui.index.model.IndexDefinition;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import t3.utils.preferences.AppPreferences;
import t3.utils.connman.provider.ConnectionProvider;

public class CollectionExporter implements DocumentExporter {

	private final ConnectionProvider connectionProvider;
	/**
	 * True only when connect took the connection from the provider, so close releases it only in
	 * that case.
	 */
	private boolean ownsConnection = false;

	private final String databaseName;
	private final String collectionName;
	private final FieldNameLabelProvider writePolicy;
	/**
	 * Set by the constructor, or filled in by connect from the provider.
	 */
	private ConnectionInfo connection;
	/**
	 * Assigned by connect; null until open has run.
	 */
	private MongoCollection collection = null;
	private final boolean closeConnectionOnClose;
	private MaskableFieldPlaceholder stats;

	/**
	 * Unordered, so one failing document doesn't stop the rest of the batch and the resulting
	 * exception lists every failed index.
	 */
	private static final BulkWriteOptions bulkOptions = new BulkWriteOptions().ordered(false);

	/**
	 * Documents buffered for the next bulk write; enqueue swaps in a new list when it hands a
	 * batch to the pool, so the old list belongs to that batch alone.
	 */
	private ArrayList pendingDocuments = new ArrayList<>();
	/**
	 * Estimated BSON size of pendingDocuments, reset whenever a batch is handed off.
	 */
	private int pendingBytes = 0;

	private final ThreadPoolExecutor bulkExecutor;
	/**
	 * Futures of handed-off batches; write drops completed ones after checking them for errors,
	 * and finish waits for all of them.
	 */
	private final List pendingFutures = new ArrayList();

	public CollectionExporter(ConnectionProvider connection, String databaseName,
			String collectionName, FieldNameLabelProvider writePolicy) {
		this(connection, null, databaseName, collectionName, writePolicy, false);
	}

	public CollectionExporter(ConnectionInfo connection, String databaseName,
							  String collectionName, FieldNameLabelProvider writePolicy) {
		this(null, connection, databaseName, collectionName, writePolicy, false);
	}

	public CollectionExporter(ConnectionInfo connection, String databaseName,
							  String collectionName, FieldNameLabelProvider writePolicy, boolean closeConnectionOnClose) {
		this(null, connection, databaseName, collectionName, writePolicy, closeConnectionOnClose);
	}

	private CollectionExporter(ConnectionProvider connectionProvider, ConnectionInfo connection, String databaseName,
							   String collectionName, FieldNameLabelProvider writePolicy, boolean closeConnectionOnClose) {
		// Exactly one of provider and connection must be given; the XOR rejects both null and both
		// set.
		Validate.isTrue(connectionProvider != null ^ connection != null, "Exactly one of the arguments 'connectionProvider' " +
				"and 'targetConnection' must be non-null");
		Validate.notNull(databaseName);
		Validate.notNull(collectionName);
		Validate.notNull(writePolicy);
		this.connectionProvider = connectionProvider;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.writePolicy = writePolicy;
		this.bulkExecutor = createExecutor();
		this.closeConnectionOnClose = closeConnectionOnClose;
		this.stats = new MaskableFieldPlaceholder();
	}
	
	public MaskableFieldPlaceholder getStats() {
		return stats;
	}
	
	/**
	 * Three threads with a SynchronousQueue and CallerRunsPolicy: when all three are busy, the
	 * thread calling write runs the next bulk write itself, so unsent batches can't pile up
	 * without bound.
	 */
	private ThreadPoolExecutor createExecutor() {
		return new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
				new SynchronousQueue(), r -> new NamedThread(r, "3T bulk insertion thread"),
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

	@Override
	public void open() {
		// Reset before connect, which sets it when the connection comes from the provider.
		ownsConnection = false;
		try {
			connect();
			ensureCollection();
		} catch (Exception e) {
			throw new ExportException(e);
		}
	}

	/**
	 * Subclasses may override this to pass options, such as clustered-index options, when the
	 * collection is created.
	 */
	protected void ensureCollection() {
		createCollection(new CreateCollectionOptions());
	}

	protected final void createCollection(CreateCollectionOptions options) {
		connection.createCollection(options, databaseName, collectionName);
	}

	private void connect() {
		try {
			// A connection passed to the constructor is used as is; otherwise the provider's
			// connection is taken and marked as owned.
			if (connection == null) {
				connection = connectionProvider.getConnection();
				if (connection == null) {
					throw new ConnectionUnavailableException("Connection not available.");
				}
				ownsConnection = true;
			}
			MongoDatabase database = connection.getDatabase(databaseName);
			// Drop and clear happen here, before any write, so old contents never mix with the
			// exported documents.
			if (writePolicy == FieldNameLabelProvider.DROP_EXISTING_COLLECTION) {
				database.getCollection(collectionName).drop();
			} else if (writePolicy == FieldNameLabelProvider.CLEAR_EXISTING_COLLECTION) {
				database.getCollection(collectionName).deleteMany(new Document());
			}
			collection = database.getCollection(collectionName);
		} catch (MongoSocketException e) {
			throw new ExportException("Connection error to target database!", e);
		} catch (MongoException e) {
			throw new ExportException("Target database error!", e);
		} catch (IllegalStateException e) {
			throw new ExportException("Connection to target database was closed!", e);
		} catch (ConnectionUnavailableException e) {
			throw new ExportException("Couldn't connect to target!", e);
		} catch (Exception e) {
			Logger.error(e, "An error occurred while connecting to target database");
			throw new ExportException("An error occurred while connecting to target database", e);
		}
	}

	/**
	 * Any write error other than a duplicate _id aborts the export with that error's message.
	 * Otherwise the documents at the failed indexes of this batch (the others were written, as the
	 * bulk is unordered) go through writeBatch, which applies the write policy to them as clashing
	 * documents.
	 */
	private void reportBulkErrors(MongoBulkWriteException e, List documents, ProgressListener2 progressListener)
			throws ExportException {
		try {
			Optional other = e.getWriteErrors().stream().filter(writeError -> !isIdDuplicate(writeError)).findFirst();
			if (other.isPresent()) {
				throw new ExportException(((BulkWriteError) other.get()).getMessage());
			}
			List filtered = e.getWriteErrors().stream()
					.map(writeError -> documents.get(writeError.getIndex())).collect(Collectors.toList());
			writeBatch(filtered, progressListener);
		} catch (Throwable t) {
			throw new ExportException(t);
		}
	}

	/**
	 * A code 11000 error counts as a clash only when it names the _id_ index; a unique secondary
	 * index violation returns false and so aborts the export.
	 */
	private boolean isIdDuplicate(BulkWriteError writeError) {
		if (writeError.getCode() != 11000) { // not a duplicate key error
			return false;
		}
		try {
			return "_id_".equals(extractIndexName(writeError.getMessage()));
		} catch (Exception e) {
			Logger.debug(e);
			// A message that can't be parsed is treated as an _id clash.
			return true; // best guess
		}
	}

	/**
	 * Takes the index name between "index:" and "dup key:"; group 1 absorbs an optional namespace
	 * prefix of two dotted parts plus an optional "$". For "E11000 duplicate key error collection:
	 * db.c index: _id_ dup key: { _id: 1 }" this returns "_id_".
	 */
	static String extractIndexName(String errmsg) {
		Pattern pattern = Pattern.compile(".* index: ([^.]+[.][^.]+[.][$]?)?(.*) dup key: \\{ .* \\}.*");
		Matcher matcher = pattern.matcher(errmsg);
		if (matcher.matches()) {
			return matcher.group(2);
		} else {
			throw new IllegalArgumentException(String.format("Could not parse error message: %s", errmsg));
		}
	}

	public void clearCollection() {
		collection.deleteMany(new Document());
	}

	/**
	 * Copies the source collection's indexes to the target, skipping any whose name or key
	 * document already exists there, so the default _id_ index and earlier copies aren't created
	 * twice.
	 */
	protected void copyIndexes(MongoCollection sourceCollection) {
		Set<Document> existingIndices = new LinkedHashSet<>();
		collection.listIndexes()
				.into(existingIndices);
		Set existingNames = existingIndices.stream().map(index -> index.getString("name"))
				.collect(Collectors.toSet());
		Set existingKeys = existingIndices.stream().map(index -> (Document) index.get("key"))
				.collect(Collectors.toSet());
		Logger.debug("Already existing indexes: {0}", existingNames);

		// The same set variable is reused to hold the source collection's indexes.
		existingIndices = new LinkedHashSet<>();
		sourceCollection.listIndexes()
				.into(existingIndices);

		List indexesToCopy = existingIndices.stream()
				.filter(index -> {
					if (existingNames.contains(index.getString("name"))) {
						return false;
					}
					Document key = (Document) index.get("key");
					if (existingKeys.contains(key)) {
						return false;
					}
					return true;
				}).collect(Collectors.toList());
		createIndexes(indexesToCopy);
	}

	/**
	 * Index version 2 is used on servers supporting 3.4, else 1. If creation fails with a
	 * featureCompatibilityVersion message at version 2, the index is retried at version 1 and the
	 * version stays 1 for the remaining indexes. Other failures are rethrown, except collation
	 * parse errors from either attempt, which are logged and that index skipped.
	 */
	public void createIndexes(List indexesToCopy) {
		if ((indexesToCopy == null) || indexesToCopy.isEmpty()) {
			return;
		}
		int version = connection.supports(MongoServerVersion.of(3, 4)) ? 2 : 1;
		for (Document document : (List<Document>) indexesToCopy) {
			try {
				// Clustered indexes are skipped here; clusteredIndexOptions covers them when the
				// collection is created.
				if (document.containsKey("clustered")) {
					continue;
				}
				createIndex(collection, document, version);
			} catch (Exception e) {
				try {
					if (e.getMessage().contains("featureCompatibilityVersion") && (version > 1)) {
						Logger.debug(e, "failed to create an index with version {0}, downgrading to version 1 and retrying", version);
						version = 1;
						createIndex(collection, document, version);
					} else {
						throw e;
					}
				} catch (CollationParseException ex) {
					Logger.error("Unexpected collation parsing error when copying existing indices");
				}
			}
		}
	}

	private void createIndex(MongoCollection sourceCollection, Document document, final int version) throws CollationParseException {
		IndexDefinition index = buildIndexModel(document, version);
		sourceCollection.createIndex(DocumentConverter.toDocument(index.getKeys()), index.getOptions());
	}

	/**
	 * Rewrites the source index document before loading it: an existing "v" is replaced by the
	 * chosen version, and a 2dsphereIndexVersion of 3 is removed.
	 */
	private IndexDefinition buildIndexModel(Document document, final int version) {
		Document2 index = DocumentConverter.fromDocument(document);
		DocumentNode v = index.getChild("v");
		if (v != null) {
			v.setValue(version);
		}
		if (index.getChild("2dsphereIndexVersion") != null) {
			Object value = index.getChildValue("2dsphereIndexVersion");
			if (value instanceof Number) {
				int sphereVersion = ((Number) value).intValue();
				if (sphereVersion == 3) {
					index.removeChild("2dsphereIndexVersion");
				}
			}
		}
		IndexDefinition indexDefinition = new IndexDefinition();
		indexDefinition.load(index);
		index.removeChild("ns");
		indexDefinition.setEnabled(true);
		Logger.debug("creating index: {0}", new JsonFormatter().format(DocumentConverter.toDocument(index)).text);
		return indexDefinition;
	}

	/**
	 * Applies the write policy to documents whose _id clashed: ABORT fails naming the first
	 * clashing _id, SKIP only counts them as skipped, OVERWRITE_EXISTING counts them as written
	 * and replaces by _id with upsert, INSERT_WITH_NEW_ID_ON_CLASH gives each a fresh id and
	 * inserts again; any other policy inserts them again unchanged.
	 */
	private void writeBatch(List documents, ProgressListener2 progressListener) throws ExportException {

		if (documents.isEmpty()) {
			return;
		}

		if (writePolicy == FieldNameLabelProvider.ABORT) {
			String error = "The target collection already contains object with _id:\n" + ((Document) documents.get(0)).get("_id");
			throw new ExportException(error, null);
		} else if (writePolicy == FieldNameLabelProvider.OVERWRITE_EXISTING) {
			progressListener.written(documents.size());
		} else if (writePolicy == FieldNameLabelProvider.SKIP) {
			progressListener.skipped(documents.size());
			return;
		} else if (writePolicy == FieldNameLabelProvider.INSERT_WITH_NEW_ID_ON_CLASH) {
			documents.forEach((Consumer<Document>) document -> document.put("_id", newId()));
		}

		List writeModels = toWriteModels(documents);

		if ((writeModels != null) && !writeModels.isEmpty()) {
			try {
				collection.bulkWrite(writeModels, bulkOptions);
				return;
			} catch (Throwable ex) {
				throw new ExportException(ex);
			}
		}
		Logger.debug("Null or empty write option, bulk write will not start");
	}

	private List toInsertModels(List documents) {
		List result = new ArrayList<>(documents.size());
		for (Document doc : (List<Document>) documents) {
			result.add(new InsertOneModel(doc));
		}
		return result;
	}

	/**
	 * Each document replaces the one with the same _id, or is inserted when none matches.
	 */
	private List toReplaceModels(List documents) {
		List result = new ArrayList<>(documents.size());
		for (Document doc : (List<Document>) documents) {
			Document query = new Document("_id", doc.get("_id"));
			result.add(new ReplaceOneModel(query, doc, new ReplaceOptions().upsert(true)));
		}
		return result;
	}

	private List toWriteModels(List documents) {
		if (FieldNameLabelProvider.OVERWRITE_EXISTING.equals(writePolicy)) {
			return toReplaceModels(documents);
		} else {
			return toInsertModels(documents);
		}
	}

	@Override
	public void write(Document2 document2, ProgressListener2 progressListener) {
		// Checking finished batches first makes a failed background write surface at the next
		// write call instead of only at finish.
		for (Iterator it = pendingFutures.iterator(); it.hasNext(); ) {
			CompletableFuture future = (CompletableFuture) it.next();
			if (future.isDone()) {
				it.remove();
				awaitFuture(future);
			}
		}

		Document document = DocumentConverter.toDocument(document2);
		// Under ALWAYS_INSERT_WITH_NEW_ID every document gets a fresh _id; otherwise only
		// documents lacking one do.
		if ((writePolicy == FieldNameLabelProvider.ALWAYS_INSERT_WITH_NEW_ID) || !document.containsKey("_id")) {
			document.put("_id", newId());
		}
		pendingFutures.add(enqueue(document, progressListener));
	}

	/**
	 * The id form follows the application's id-type preference; any type other than the three
	 * listed gets a plain ObjectId.
	 */
	private Object newId() {
		switch (AppPreferences.getInstance().getIdType()) {
			case STRING_OBJECT_ID:
				return new ObjectId().toString();
			case STRING_UUID:
				return UUID.randomUUID().toString();
			case UUID:
				return UUID.randomUUID();
			default:
				return new ObjectId();
		}
	}

	/**
	 * Measures the document by encoding it to BSON and taking the encoded length.
	 */
	private int byteSize(Document document) {
		DocumentCodec codec = DocumentFields.createCodec();
		RawBsonDocument raw = new RawBsonDocument(document, codec);
		return raw.getByteBuffer().remaining();
	}

	/**
	 * The buffer is handed off before adding the new document when it holds 1000 documents or the
	 * new document would push it past 8 MiB; an empty buffer is never handed off. E.g. with 7 MiB
	 * buffered, a 2 MiB document sends the 7 MiB batch and starts a new one at 2 MiB, so a single
	 * document over 8 MiB travels alone. When nothing is handed off, the returned future is
	 * already complete.
	 */
	private CompletableFuture enqueue(Document document, final ProgressListener2 progressListener) {
		final int maxBulkWriteSize = 1000;
		final int maxBytesPerBulkWrite = 8 * 1024 * 1024;
		final int bsonDocumentOverhead = 16 * 1024 * 1024;
		CompletableFuture future = CompletableFuture.completedFuture(null);
		int size;
		try {
			size = byteSize(document);
		} catch (IllegalArgumentException e) {
			// A document that can't be encoded counts as 16 MiB, which exceeds the 8 MiB limit and
			// so forces any buffered documents out first.
			size = bsonDocumentOverhead; // pessimistic assumption
		}
		if (((pendingDocuments.size() >= maxBulkWriteSize) || (pendingBytes + size > maxBytesPerBulkWrite)) && !pendingDocuments.isEmpty()) {
			final ArrayList batch = pendingDocuments;
			pendingDocuments = new ArrayList();
			pendingBytes = 0;
			future = CompletableFuture.runAsync(() -> {
				List writeModels = toWriteModels(batch);
				Logger.debug("Submitting bulkWrite operation");
				try {
					// Runs on a pool thread, or on the caller's thread under CallerRunsPolicy;
					// errors travel through the future to awaitFuture.
					progressListener.written(collection.bulkWrite(writeModels, bulkOptions).getMatchedCount());
				} catch (ExportException ex) {
					throw ex;
				} catch (MongoBulkWriteException e) {
					reportBulkErrors(e, batch, progressListener);
				} catch (MongoSocketException e) {
					throw new ExportException("Connection error to target database!", e);
				} catch (MongoException e) {
					throw new ExportException("Target database error!", e);
				} catch (IllegalStateException e) {
					throw new ExportException("Connection to target database was closed!", e);
				} catch (Exception e) {
					throw new ExportException("An error occurred while writing to target database", e);
				}
			}, bulkExecutor);
		}
		pendingDocuments.add(document);
		pendingBytes += size;
		return future;
	}

	/**
	 * Waits for every handed-off batch, rethrowing the first failure, then writes the remaining
	 * buffer synchronously with the same error mapping as the pool tasks.
	 */
	@Override
	public void finish(ProgressListener2 progressListener) throws ExportException {
		pendingFutures.forEach((Consumer<CompletableFuture>) CollectionExporter::awaitFuture);
		if (pendingDocuments.isEmpty()) {
			return;
		}
		List writeModels = toWriteModels(pendingDocuments);
		try {
			progressListener.written(collection.bulkWrite(writeModels, bulkOptions).getMatchedCount());
		} catch (ExportException ex) {
			throw ex;
		} catch (MongoBulkWriteException e) {
			reportBulkErrors(e, pendingDocuments, progressListener);
		} catch (MongoSocketException e) {
			throw new ExportException("Connection error to target database!", e);
		} catch (MongoException e) {
			throw new ExportException("Target database error!", e);
		} catch (IllegalStateException e) {
			throw new ExportException("Connection to target database was closed!", e);
		} catch (IllegalArgumentException e) {
			throw new ExportException("Illegal argument", e);
		} catch (Exception e) {
			throw new ExportException("An error occurred while writing to target database", e);
		} finally {
			// The buffer is emptied even on failure, so a second finish doesn't write these
			// documents again.
			pendingDocuments.clear();
			pendingBytes = 0;
		}
	}

	/**
	 * The connection is closed only when requested at construction, and released to the provider
	 * only when taken from it; shutdown lets running bulk writes complete but accepts no new ones.
	 */
	@Override
	public void close() {
		if (closeConnectionOnClose) {
			Logger.debug("DocumentExporterToCollection: closing target connection");
			connection.close();
		}
		if (ownsConnection && (connectionProvider != null)) {
			connectionProvider.releaseConnection();
		}
		if (this.bulkExecutor != null) {
			bulkExecutor.shutdown();
		}
	}

	/**
	 * join wraps task failures in CompletionException; its cause is rethrown as is when it is
	 * already an ExportException and wrapped otherwise.
	 */
	private static void awaitFuture(CompletableFuture future) throws ExportException {
		try {
			future.join();
		} catch (CancellationException e) {
			throw new ExportException("Operation cancelled", e);
		} catch (CompletionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ExportException) {
				throw (ExportException) cause;
			}
			throw new ExportException((cause != null) ? cause : e);
		} catch (ExportException ex) {
			throw ex;
		} catch (Exception e) {
			throw new ExportException(e);
		}
	}

	/**
	 * Returns null on servers before 5.3 or when the source has no clustered index; otherwise
	 * clustered options keyed on _id ascending, unique, carrying the source index's name when
	 * present.
	 */
	protected ClusteredIndexOptions clusteredIndexOptions(MongoCollection source) {
		if (connection.getServerVersion().isBefore(MongoServerVersion.of(5, 3))) {
			return null;
		}
		for (Object listed : source.listIndexes()) {
			Document index = (Document) listed;
			if (index.containsKey("clustered")) {
				ClusteredIndexOptions options = new ClusteredIndexOptions(new BsonDocument("_id", new BsonInt32(1)), true);
				if (index.containsKey("name")) {
					options.name(index.getString("name"));
				}
				return options;
			}
		}
		return null;
	}
}
