/*
 * Builds a collection-copy DataTransferTask, in which a MongoSource over the source collection
 * feeds a CollectionCopyTask that writes to the target.
 */
package t3.utils.dataio.task;

import t3.utils.connman.ConnectionInfo;
import t3.utils.datasource.MongoSource;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.query.model.FindQuery;

public class TransferFactory {
    private TransferFactory() {}

    /**
     * The first three arguments name the source and the next three the target; the target triple
     * is passed twice to the copy task, once for the exporter and once for the validator step.
     */
    public static DataTransferTask create(ConnectionInfo connectionInfo, String dbName, String collectionName, ConnectionInfo connectionInfo1, String databaseName, String collectionName1, boolean dropFirst, FieldNameLabelProvider fieldMapping, boolean clustered, boolean copyValidator) {
        MongoSource source = new MongoSource(connectionInfo, FindQuery.forConnection(connectionInfo, dbName, collectionName), true, true);
        CollectionCopyTask targetTask = new CollectionCopyTask(connectionInfo1, databaseName, collectionName1, fieldMapping, dropFirst, source, connectionInfo, dbName, clustered, copyValidator, connectionInfo1, databaseName, collectionName1);
        return new DataTransferTask(source, targetTask);
    }
}
