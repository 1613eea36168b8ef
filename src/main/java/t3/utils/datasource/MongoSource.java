/*
 * Serves an export from a MongoDB collection named by a Namespace. It uses either a connection
 * passed in directly or one fetched lazily from a ConnectionProvider. With a direct connection,
 * the constructor binds the namespace and may set a computed batch size; with a provider, that
 * happens in connect, which only setMessageListener triggers. The batch size is estimated from
 * collection statistics and bandwidth. close closes the namespace and releases the provider only
 * when this source fetched the connection, and markFinished runs namespace cleanup at most once.
 */
package t3.utils.datasource;

import com.mongodb.MongoException;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.MongoClient;

import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.CollectionStats;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;
import t3.utils.connman.ConnectionUnavailableException;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.cursor.FetchStatistics;
import t3.utils.doctransfer.ExportException;
import t3.utils.query.model.Namespace;

public final class MongoSource implements ExportSource {

    private ConnectionProvider connectionProvider;
    /**
     * Set by connect when the connection comes from the provider; close releases the provider only
     * then.
     */
    private boolean ownsConnection = false;
    public ConnectionInfo connection;

    public final Namespace namespace;
    private final boolean cleanupOnFinish;
    /**
     * When true, the namespace's batch size is replaced by computeBatchSize as soon as a
     * connection exists.
     */
    private boolean estimateBatchSize;
    /**
     * Guards markFinished so cleanup runs at most once.
     */
    private boolean finished = false;

    /**
     * Leaves connection null, so nothing is bound to the namespace until connect runs.
     */
    public MongoSource(ConnectionProvider connectionProvider, Namespace namespace, boolean cleanupOnFinish, boolean copyRetainSourceBatchSize) {
        this.namespace = namespace;
        this.cleanupOnFinish = cleanupOnFinish;
        this.connectionProvider = connectionProvider;
        estimateBatchSize = copyRetainSourceBatchSize;
    }

    public MongoSource(ConnectionInfo connection, Namespace namespace, boolean cleanupOnFinish, boolean copyRetainSourceBatchSize) {
        namespace.checkConnection(connection);
        this.connection = connection;
        this.namespace = namespace;
        this.cleanupOnFinish = cleanupOnFinish;
        estimateBatchSize = copyRetainSourceBatchSize;

        this.namespace.setConnection(this.connection);

        // The connection is already known here, so the batch size is estimated eagerly.
        if (estimateBatchSize) {
            this.namespace.setBatchSize(computeBatchSize());
        }
    }

    /**
     * The consumer is ignored; the call serves only to connect.
     */
    @Override
    public void setMessageListener(Consumer consumer) {
        connect();
    }

    private void connect() {
        try {
            // Connects at most once; a source built with a connection, or one already connected,
            // skips the whole block.
            if (connection == null) {
                connection = connectionProvider.getConnection();
                // Set before the null check, so close still calls release even when the provider
                // returned no connection.
                ownsConnection = true;
                if (connection == null) {
                    throw new ConnectionUnavailableException("Connection not available.");
                }

                namespace.setConnection(connection);

                if (estimateBatchSize) {
                    namespace.setBatchSize(computeBatchSize());
                }
            }
        } catch (MongoSocketException e) {
            // Each failure kind becomes an ExportException with its own message; a null connection
            // from the provider reaches the ConnectionUnavailableException branch.
            throw new ExportException("Connection error to source database!", e);
        } catch (MongoException e) {
            throw new ExportException("source database error!", e);
        } catch (IllegalStateException e) {
            throw new ExportException("Connection to source database was closed!", e);
        } catch (ConnectionUnavailableException e) {
            throw new ExportException("Couldn't connect to source!", e);
        } catch (Exception e) {
            Logger.error(e, "An error occurred while connecting to target database");
            throw new ExportException("An error occurred while connecting to target database", e);
        }
    }

    /**
     * Throws NullPointerException if no connection exists yet.
     */
    public MongoClient getMongoClient() {
        return connection.getMongoClient();
    }

    final void markFinished() {
        if (finished) {
            return;
        }
        finished = true;

        if (cleanupOnFinish) {
            namespace.cleanup();
        }
    }

    /**
     * Asks the server for collection statistics with 3000 as the last argument, then turns the
     * result into a document count per batch.
     */
    private int computeBatchSize() {
        Pair pair = connection.getCommands()
                .collectionStats(namespace.getDatabaseName(), namespace.getCollectionName(),
                        3000);
        return estimateDocumentsPerBatch(namespace.getDatabaseName(), namespace.getCollectionName(), pair);
    }

    public static int estimateDocumentsPerBatch(String databaseName, String collectionName, Pair commandResult) {
        CollectionStats collectionStats = FetchStatistics.getStatistics(commandResult);
        // Without statistics the estimate is 0.
        if (collectionStats == null) {
            return 0;
        }
        long totalDocuments = collectionStats.count;
        int averageDocumentSizeB = collectionStats.averageDocSize;
        int latencyMs = collectionStats.latencyMs;
        Logger.debug(String.format("statistics for %s.%s: total document count = %d, average document " +
                "size = %d", databaseName, collectionName, totalDocuments, averageDocumentSizeB));
        // The bandwidth estimate in kilobytes per second, converted to bytes.
        long usableMemoryBytes = 1024 * FetchStatistics.estimateBandwidth(latencyMs);
        // Documents per second at the estimated rate; for example, 512 KB/s and 2,048-byte
        // documents give 524,288 / 2,048 = 256.
        double numDocumentsInUsableMemory = usableMemoryBytes / (double) averageDocumentSizeB;
        // Thirty seconds of fetching sets the uncapped size. Continuing the example, 256 × 30 =
        // 7,680, which is under the cap of 16,000,000 / 2,048 = 7,812, so the batch is 7,680.
        double estimateFetchSeconds = 30;
        // cap a batch at 16,000,000 bytes, but always fetch at least one document
        int documentsPerBatch = (int) Math.max(Math.min((long) Math.floor
                (numDocumentsInUsableMemory * estimateFetchSeconds), 16000000 / averageDocumentSizeB), 1);
        // The logged time is the batch divided by the per-second rate: about 30 seconds unless the
        // cap or the one-document floor applies.
        Logger.debug(String.format("by our estimate, %d document(s) = %d byte(s) will take %.03f second(s) to fetch", documentsPerBatch, documentsPerBatch *
                averageDocumentSizeB, documentsPerBatch / numDocumentsInUsableMemory));

        return documentsPerBatch;
    }

    @Override
    public String getDisplayString() {
        // The provider's target wins over the connection's; without either, the text is just
        // database.collection.
        ConnectionTarget target = null;
        if (connectionProvider != null) {
            target = connectionProvider.getTarget();
        } else if (connection != null) {
            target = connection.getTarget();
        }

        String s = namespace.getDatabaseName() + "." + namespace.getCollectionName();
        if (target != null) {
            s += "@" + target.getName();
        }
        return s;
    }

    @Override
    public long getTotalSize() {
        try {
            // A server execution timeout during the count is logged at debug level and yields -2
            // instead of failing.
            return namespace.countDocuments(5000L);
        } catch (MongoExecutionTimeoutException e) {
            Logger.debug(e);
            // total size is unknown
            return -2L;
        }
    }

    @Override
    public void close() {
        namespace.close();
        // A connection passed to the constructor is not released here.
        if (ownsConnection && connectionProvider != null) {
            connectionProvider.release();
        }
    }

    @Override
    public DocumentCursor createCursor() {
        return new MongoDocumentCursor(this);
    }

}
