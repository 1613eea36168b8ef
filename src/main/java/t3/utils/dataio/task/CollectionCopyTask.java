/*
 * Prepares the target collection of a collection-to-collection copy so that it matches the
 * source's creation settings before any documents are written. ensureCollection may first clear
 * the target. It then reads the source's collation, collStats and collection listing to build
 * CreateCollectionOptions for collation, capping, time-series and clustering, and creates the
 * collection. After that it copies indexes when clustering is on and applies the source validator
 * to the target with collMod. The source namespace is always cast to FindQuery, and the source and
 * target connection details are held apart from those given to the superclass.
 */
package t3.utils.dataio.task;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;
import com.mongodb.client.model.ValidationOptions;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.Document;

import t3.dataman.gui.validation.CollectionValidation;
import t3.utils.DocumentFields;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.model.CollectionInfo;
import t3.utils.datasource.MongoSource;
import t3.utils.export.output.CollectionExporter;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.mongo.MongoHelper;
import t3.utils.query.model.FindQuery;

class CollectionCopyTask extends CollectionExporter {

    final boolean dropFirst;
    final MongoSource source;
    final ConnectionInfo sourceConnection;
    final String sourceDatabase;
    /**
     * Enables both the clustered-index option (for non time-series sources only) and the index
     * copy after creation.
     */
    final boolean clustered;
    final boolean copyValidator;
    /**
     * Target coordinates used only by the validator step; TransferFactory passes the same values
     * as the first three constructor arguments.
     */
    final ConnectionInfo targetConnection;
    final String targetDatabase;
    final String targetCollection;

    CollectionCopyTask(ConnectionInfo connInfo, String dbName, String collectionName, FieldNameLabelProvider fieldMapping, boolean dropFirst,
                       MongoSource source, ConnectionInfo sourceConnectionInfo, String sourceDb, boolean clustered, boolean copyValidator,
                       ConnectionInfo targetConnectionInfo, String targetDb, String targetCollection) {
        super(connInfo, dbName, collectionName, fieldMapping);
        this.dropFirst = dropFirst;
        this.source = source;
        this.sourceConnection = sourceConnectionInfo;
        this.sourceDatabase = sourceDb;
        this.clustered = clustered;
        this.copyValidator = copyValidator;
        this.targetConnection = targetConnectionInfo;
        this.targetDatabase = targetDb;
        this.targetCollection = targetCollection;
    }

    @Override
    protected void ensureCollection() {
        // Clearing happens before the source is inspected, so it still takes effect when the
        // collStats check below returns early.
        if (dropFirst) {
            clearCollection();
        }

        Collation collation = DocumentFields.getCollation(
            source.getMongoClient(), ((FindQuery) source.namespace).getDatabaseName(), ((FindQuery) source.namespace).getCollectionName()
        );

        CreateCollectionOptions options = new CreateCollectionOptions();
        // A null collation, or one whose document is empty, leaves the option unset, so the
        // default collation applies.
        if (collation != null && !collation.asDocument().isEmpty()) {
            options.collation(collation);
        }

        String collectionName = ((FindQuery) source.namespace).getCollectionName();
        MongoDatabase db = source.getMongoClient().getDatabase(((FindQuery) source.namespace).getDatabaseName());
        MongoCollection<Document> collection = db.getCollection(collectionName);

        // collStats on the source supplies both the capped limits and the time-series marker used
        // below.
        Document stats = db.runCommand(new Document("collStats", collectionName));
        if (MongoHelper.isOk(stats)) {
            boolean isCapped = stats.getBoolean("capped");
            if (isCapped) {
                Number maxSize = stats.get("maxSize", Number.class);
                Number max = stats.get("max", Number.class);

                // Capped limits are copied as they are: a source with maxSize 1048576 and max 1000
                // gives a target with the same byte and document caps.
                options.capped(true).sizeInBytes(maxSize.longValue()).maxDocuments(max.longValue());
            }
        } else {
            org.pmw.tinylog.Logger.warn("Collection stats cannot be retrieved. Terminating operation");
            // Returning here skips collection creation, index copy and validator copy; only the
            // optional clear has already run.
            return;
        }

        boolean isTimeSeries = stats.containsKey("timeseries");
        if (isTimeSeries) {
            // Time-series settings are read from the source collection's listing
            Collection<CollectionInfo> collections = sourceConnection.getMetadata().listCollections(
                sourceConnection,
                sourceDatabase
            );

            // Picks the source collection's entry from the source database listing by exact name;
            // its options hold the timeseries sub-document.
            CollectionInfo collectionInfo = collections.stream()
                .filter(c -> c.name.equals(collectionName))
                .findFirst().get();

            BsonDocument timeSeries = (BsonDocument) collectionInfo.options.get("timeseries");

            String timeField = null;
            String metaField = null;
            TimeSeriesGranularity timeSeriesGranularity = null;
            long expireAfterSeconds = 0L;
            TimeSeriesOptions timeSeriesOptions = null;
            if (timeSeries.get("timeField") != null) {
                timeField = timeSeries.get("timeField").asString().getValue();
                timeSeriesOptions = new TimeSeriesOptions(timeField);
            }
            if (timeSeries.get("granularity") != null) {
                // Granularity is upper-cased to match the enum constant, so a stored "hours"
                // becomes HOURS.
                timeSeriesOptions.granularity(TimeSeriesGranularity.valueOf(timeSeries.get("granularity").asString().getValue().toUpperCase()));
            }
            if (timeSeries.get("metaField") != null) {
                timeSeriesOptions.metaField(timeSeries.get("metaField").asString().getValue());
            }
            options.timeSeriesOptions(timeSeriesOptions);
            // Time-series expiry sits at the top level of the collection options, not inside
            // timeseries, and is given in seconds.
            if (collectionInfo.options.get("expireAfterSeconds") != null) {
                options.expireAfter(collectionInfo.options.get("expireAfterSeconds").asInt64().getValue(), TimeUnit.SECONDS);
            }
        }

        // Time-series sources never get clustered index options, and a null result from
        // clusteredIndexOptions also leaves them unset.
        if (clustered && !isTimeSeries) {
            ClusteredIndexOptions clusteredIndexOptions = clusteredIndexOptions(collection);
            if (clusteredIndexOptions != null) {
                options.clusteredIndexOptions(clusteredIndexOptions);
            }
        }

        createCollection(options);

        // Indexes are copied after creation because the collection must exist first; this also
        // runs for time-series sources when clustered is set.
        if (clustered) {
            copyIndexes(collection);
        }

        if (copyValidator) {
            ConnectionInfo targetConnectionCopy = targetConnection;
            String targetDatabaseCopy = targetDatabase;
            String targetCollectionCopy = targetCollection;
            // The fallback passed to callOrDefault is false, so when it falls back the validator
            // step is skipped.
            boolean validatorSupported = CollectionValidation.callOrDefault(() ->
                CollectionValidation.isValidatorSupported(targetConnectionCopy, targetDatabaseCopy, targetCollectionCopy), false
            );
            if (validatorSupported) {

                // Validation options are read from the source database; with the empty fallback,
                // nothing is applied to the target.
                Optional<ValidationOptions> optionalCheck = CollectionValidation.callOrDefault(() ->
                    CollectionValidation.getValidationOptions(db, collectionName), Optional.empty()
                );
                String targetCollectionCopy2 = targetCollection;
                ConnectionInfo targetConnectionCopy2 = targetConnection;
                String targetDatabaseCopy2 = targetDatabase;
                optionalCheck.ifPresent(validationOptions -> {
                    // A single collMod sets validator, level and action together on the target
                    // database.
                    Document commandArgs = new Document();
                    commandArgs.append("collMod", targetCollectionCopy2);
                    commandArgs.append("validator", validationOptions.getValidator().toBsonDocument());
                    commandArgs.append("validationLevel", validationOptions.getValidationLevel().getValue());
                    commandArgs.append("validationAction", validationOptions.getValidationAction().getValue());

                    MongoDatabase db2 = targetConnectionCopy2.getDatabase(targetDatabaseCopy2);
                    Document result = db2.runCommand(commandArgs);

                    // A rejected collMod aborts ensureCollection with an unchecked exception after
                    // the target collection has already been created.
                    if (!MongoHelper.isOk(result)) {
                        org.pmw.tinylog.Logger.error("Collection validator cannot be copyied. Terminating operation.\n" + result.toJson());
                        throw new RuntimeException("Collection validator cannot be copyied. Terminating operation.\n" + result.toJson());
                    }
                });
            }
        }
    }
}
