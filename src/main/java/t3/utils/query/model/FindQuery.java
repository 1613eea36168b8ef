/*
 * Builds a MongoDB find query as an ordered list of named operations whose first entry is a find
 * holding the filter and optional projection, then turns it into a driver FindIterable, a document
 * count or an explain command. Builder methods append stages through addStage, and every append
 * re-runs isValidState, which here demands that find comes first; adding any other stage to an
 * empty query first inserts an empty find. Getters read stage arguments back by name, and
 * createIterable replays every later stage onto the driver iterable in list order. Call the find
 * methods before other stages, since a later find is rejected when the iterable is built.
 */
package t3.utils.query.model;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CountOptions;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import t3.utils.ConversionException;
import t3.utils.DocumentFields;
import t3.utils.connman.ConnectionInfo;
import t3.utils.json.JsonDocuments;
import t3.utils.json.JsonParseException;
import t3.utils.mongo.MongoHelper;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.Verbosity;

/**
 * Represents a find query. The object is composed of Operation class objects that represent each operation.
 * Each operation represents one method call, e.g. {@code db.foo.find({...}).limit(100)}, where the first
 * operation is always {@code find}.
 * <p>
 * Instances are created with one of the static factories, for example:
 * <code>
 * final FindQuery q = FindQuery.forNamespace(database, collection)
 * </code>
 */
public class FindQuery extends Namespace {

    /**
     * Option set given to withPipelineAndOptions and returned by getOptions; it is stored by
     * reference, and copyFindQuery needs it to be a HashSet or null.
     */
    private Set options;

    /**
     * Creates a new FindQuery instance for a namespace.
     * Operations are added with {@link PipelineQuery#addOperation(Operation)}.
     */
    public static FindQuery forNamespace(String database, String collection) {
        // Starts with no connection, no operations and no options, so the first add decides the
        // find stage: either the given find or an inserted empty one.
        return new FindQuery(null, database, collection,null, null);
    }

    public static FindQuery forConnection(ConnectionInfo connection, String database, String collection) {
        return new FindQuery(connection, database, collection, null, null);
    }

    /**
     * Each operation in the list goes through addOperation, so a list that does not start with
     * find gets an empty find in front and every step is validated.
     */
    public static FindQuery withPipeline(String database, String collection, OperationList operations) {
        return new FindQuery(null, database, collection, operations, null);
    }

    public static FindQuery withPipelineAndOptions(String database, String collection, OperationList operations, Set options) {
        return new FindQuery(null, database, collection, operations, options);
    }


    protected FindQuery(ConnectionInfo connection, String database, String collection, OperationList operations, Set options) {
        super(connection, database, collection, operations);
        this.options = options;
        // getQueryText is overridden below to render the first operation's filter, giving "{}"
        // while no operation exists; the trimmed result is stored through setQueryText.
        setQueryText(StringUtils.trimToEmpty(getQueryText()));
    }

    /**
     * Adds new operation
     *
     * @param operation the operation to be added to the find query. It should be operation that
     *                  is sensible to add in the find query.
     */
    @Override
    public PipelineQuery addOperation(Operation operation) {
        // The insertion goes through addStage, which comes back into this method with a find
        // operation, so it does not insert again and validation then sees find first.
        if (isEmpty() && !operation.isFindOperation()) {
            // Add an empty filter first, otherwise {@link #isValidState()} fails since the first
            // operation of a FindQuery must be find()

            super.addStage("find", new Document());
        }
        PipelineQuery result = super.addOperation(operation);
        // The query text is refreshed after every add, because the first add changes what
        // getQueryText renders.
        setQueryText(getQueryText());
        return result;
    }

    /**
     * Adds a find operation with the given filter and projection.
     */
    public FindQuery findWithProjection(Document filter, Document projection) {
        // A null filter becomes an empty Document, so find always carries a filter as argument 0;
        // a projection, when given, becomes argument 1, which getProjection reads.
        if (projection == null) {
            if (filter == null) {
                addStage("find", new Document());
            } else {
                addStage("find", filter);
            }
        } else if (filter == null) {
            addStage("find", new Document(), projection);
        } else {
            addStage("find", filter, projection);
        }
        return this;
    }

    /**
     * Adds a find operation with the given filter.
     */
    public FindQuery findFilter(Document filter) {
        return findWithProjection(filter, null);
    }


    /**
     * Adds a find operation with the filter and projection parsed from JSON.
     */
    public FindQuery findJson(String filter, String projection) throws JsonParseException {
        // Both strings are parsed before findWithProjection runs, so a JsonParseException from
        // either leaves the query unchanged.
        return findWithProjection(JsonDocuments.parseFilter(filter), JsonDocuments.parseProjection(projection));
    }

    /**
     * Adds a find operation with the filter and projection parsed from JSON.
     */
    public FindQuery findExtendedJson(String filter, String projection, boolean relaxed) throws JsonParseException {
        // relaxed only affects the filter parse; the projection uses the same parser as findJson.
        return findWithProjection(JsonDocuments.parseExtendedFilter(filter, relaxed), JsonDocuments.parseProjection(projection));
    }

    /**
     * Adds a find operation with the filter parsed from JSON.
     */
    public FindQuery findJsonFilter(String filter) throws JsonParseException {
        return findJson(filter, null);
    }


    public FindQuery sortBy(Document sort) {
        // A null sort adds nothing, while an empty Document still adds a sort stage.
        if (sort != null) {
            addStage("sort", sort);
        }
        return this;
    }

    public FindQuery sortJson(String jsonSort) throws JsonParseException {
        return sortBy(JsonDocuments.parseSort(jsonSort));
    }

    public FindQuery withSkip(int skip) {
        // Zero or below adds no stage and does not remove an earlier skip, whose value getSkip
        // keeps returning.
        if (skip > 0) {
            addStage("skip", skip);
        }
        return this;
    }

    public FindQuery withLimit(int limit) {
        // Only positive limits are stored; createIterable applies the offset arithmetic only when
        // getLimit is above 0.
        if (limit > 0) {
            addStage("limit", limit);
        }
        return this;
    }

    /**
     * Appends the maxTimeMS operator to the operations.
     * This puts a time limit in milliseconds to the query.
     *
     * @param value the max time in milliseconds
     * @return this
     */
    public FindQuery withMaxTimeMs(long value) {
        // createIterable hands the value to FindIterable.maxTime in milliseconds.
        if (value > 0) {
            addStage("maxTimeMS", value);
        }
        return this;
    }

    public FindQuery withNoCursorTimeout(boolean noTimeout) {
        // Always appends, even for false; repeated calls add repeated stages, each applied in
        // order, so the last one decides.
        addStage("noCursorTimeout", noTimeout);
        return this;
    }

    public FindQuery withAllowPartialResults(boolean allowPartialResults) {
        addStage("allowPartialResults", allowPartialResults);
        return this;
    }

    public FindQuery withBatchSize(int batchSize) {
        // Sizes of zero or below add no stage.
        if (batchSize > 0) {
            addStage("batchSize", batchSize);
        }
        return this;
    }

    /**
     * Appends the collation operator to the operations, or removes it when {@code collation} is null.
     * Collation allows users to specify language-specific rules for string comparison,
     * such as rules for lettercase and accent marks.
     *
     * @param collation the collation options to use
     * @return this
     */
    public FindQuery withCollation(com.mongodb.client.model.Collation collation) {
        final String operation = "collation";
        // Null removes the stage indexed under "collation" instead of adding one; removeStage then
        // re-validates, which still passes because find stays first.
        if (collation == null) {
            removeStage(operation);
        } else {
            addStage(operation, collation);
        }
        return this;
    }

    /**
     * Sets the hint to apply.
     *
     * @param hint an index name or a document describing the index to use for the query
     * @return this
     */
    public FindQuery withHint(BsonValue hint) {
        // createIterable accepts only a BsonDocument or BsonString here; any other BsonValue makes
        // building the iterable throw IllegalArgumentException.
        if (hint != null) {
            addStage("hint", hint);
        }
        return this;
    }

    /**
     * Sets the exclusive upper bound for a specific index.
     *
     * @param max the max
     * @return this
     */
    public FindQuery withMax(Bson max) {
        // The bound is passed to FindIterable.max when the iterable is built; min below works the
        // same way.
        if (max != null) {
            addStage("max", max);
        }
        return this;
    }

    /**
     * Sets the minimum inclusive lower bound for a specific index.
     *
     * @param min the min
     * @return this
     */
    public FindQuery withMin(Bson min) {
        if (min != null) {
            addStage("min", min);
        }
        return this;
    }

    /**
     * Sets returnKey. If true the find operation will return only the index keys in the resulting documents.
     *
     *
     * @return this
     */
    public FindQuery withReturnKey(boolean returnKey) {
        addStage("returnKey", returnKey);
        return this;
    }

    /**
     * Sets showRecordId.
     *
     *
     * @return this
     */
    public FindQuery withShowRecordId(boolean showRecordId) {
        addStage("showRecordId", showRecordId);
        return this;
    }

    /**
     * Sets allowDiskUse, which allows the server to write temporary files.
     *
     * @return this
     */
    public FindQuery withAllowDiskUse(boolean allowDiskUse) {
        // isAllowDiskUse reads the earliest allowDiskUse stage after find, while createIterable
        // applies all of them in order.
        addStage("allowDiskUse", allowDiskUse);
        return this;
    }

/*
 * GETTERS
 */

    public Document getFilter() {
        // Reads argument 0 of the find stage found by name, which is the most recently added find;
        // null when there is none or the argument is not a Document.
        return (Document) getArgument("find", 0, Document.class);
    }

    public Document getProjection() {
        // Null when find was added with only a filter, because the index is out of range.
        return (Document) getArgument("find", 1, Document.class);
    }

    public boolean hasProjection() {
        return !DocumentFields.emptyIfNull(getProjection()).isEmpty();
    }

    public Document getSort() {
        return (Document) getArgument("sort", 0, Document.class);
    }

    public boolean hasSort() {
        return !DocumentFields.emptyIfNull(getSort()).isEmpty();
    }

    public int getSkip() {
        Number n;
        // Any Number is narrowed to int, and without a skip stage the result is 0; getLimit below
        // follows the same rule.
        return (n = (Number) getArgument("skip", 0, Number.class)) != null ?
                n.intValue() :
                0;
    }

    public int getLimit() {
        Number n;
        return (n = (Number) getArgument("limit", 0, Number.class)) != null ?
                n.intValue() :
                0;
    }

    public Optional getHint() {
        // Empty when no hint stage exists or its argument is not a BsonValue.
        return Optional.ofNullable((BsonValue) getArgument("hint", 0, BsonValue.class));
    }

    public Collation getCollation() {
        // findOption returns the earliest collation stage after find, unlike getArgument which
        // reads the latest by name; a Document that fails conversion, or an argument of any other
        // type, yields null.
        final Optional collation = findOption("collation");
        if (collation.isPresent()) {
            final Object collationObject = ((Operation) collation.get()).getArgument(0);
            if (collationObject instanceof Document) {
                try {
                    return DocumentFields.toCollation((Document) collationObject);
                } catch (ConversionException e) {
                    return null;
                }
            } else if (collationObject instanceof Collation) {
                return (Collation) collationObject;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public Set getOptions() {
        // Returns the stored reference, so callers share the set with this query.
        return this.options;
    }

    public boolean isAllowDiskUse() {
        final Optional useDiskOption = findOption("allowDiskUse");
        if (useDiskOption.isPresent()) {
            Boolean useDisk = (Boolean) ((Operation) useDiskOption.get()).castArgument(0, Boolean.class);
            return useDisk;
        } else {
            return false;
        }
    }

    /**
     * Linear scan of the operations after the first, returning the earliest whose name matches; a
     * null name is rejected up front.
     */
    private Optional findOption(String name) {
        Objects.requireNonNull(name);
        return streamOperationsAfterFirst()
                .filter(e -> name.equals(((Operation) e).getName()))
                .findFirst();
    }

    @Override
    public void disableCursorTimeout() {
        // Only a FindIterable can take the option; any other value is logged at debug level and
        // left untouched.
        MongoIterable iterable = getIterable();
        if (!(iterable instanceof FindIterable)) {
            Logger.debug("MongoIterable object is not FindIterable. Cannot set no timeout option");
            return;
        }
        ((FindIterable) iterable).noCursorTimeout(true);
    }

    @Override
    protected void createIterable() {
        final MongoCollection coll = getMongoCollection();
        // CREATES A FindIterable<Document> from com.mongodb.client
        Document filter = DocumentFields.emptyIfNull(getFilter());
        Document projection = DocumentFields.emptyIfNull(getProjection());
        Document sort = DocumentFields.emptyIfNull(getSort());
        // Filter, projection, sort, limit and skip come from the getters first; each later stage
        // is then applied again in list order, and the driver keeps the last value set, so a
        // repeated sort, limit or skip overrides the base one.
        final FindIterable iterator = coll.find(filter)
                .projection(projection)
                .sort(sort)
                .limit(getLimit())
                .skip(getSkip());
        // apply the remaining cursor methods
        streamOperationsAfterFirst()
                .forEach(o -> {
                    Operation operation = (Operation) o;
                    final String name = operation.getName();
                    // These names are only logged at debug level and have no effect on the
                    // iterable.
                    if ("_addSpecial".equals(name) ||
                            "addOption".equals(name) ||
                            "pretty".equals(name) ||
                            "readPref".equals(name) ||
                            "showDiskLoc".equals(name)) {
                        Logger.debug("Deprecated and/or removed method call: " + name);
                    } else if ("batchSize".equals(name)) {
                        iterator.batchSize(operation.getNumberArgument(0).intValue());
                    } else if ("hint".equals(name)) {
                        // A document hint gives index keys and a string names an index; a
                        // non-BsonValue argument casts to null and also lands in the throwing
                        // branch.
                        BsonValue argument = (BsonValue) operation.castArgument(0, BsonValue.class);
                        if (argument instanceof BsonDocument) {
                            iterator.hint((org.bson.conversions.Bson) argument);
                        } else if (argument instanceof BsonString) {
                            iterator.hintString(((BsonString) argument).getValue());
                        } else {
                            throw new IllegalArgumentException("The hint must either be an index name or an index " +
                                    "specification document");
                        }
                    } else if ("limit".equals(name)) {
                        final int tmpLimit = operation.getNumberArgument(0).intValue();
                        Logger.debug(
                                "Overriding limit value. Limit in query: {}, limit in this method: {}",
                                getLimit(),
                                tmpLimit);
                        iterator.limit(tmpLimit);
                    } else if ("allowDiskUse".equals(name)) {
                        iterator.allowDiskUse((Boolean) operation.castArgument(0, Boolean.class));
                    } else if ("max".equals(name)) {
                        iterator.max((org.bson.conversions.Bson) operation.castArgument(0, Bson.class));
                    } else if ("maxTimeMS".equals(name)) {
                        iterator.maxTime(operation.getNumberArgument(0).longValue(), TimeUnit.MILLISECONDS);
                    } else if ("min".equals(name)) {
                        iterator.min((org.bson.conversions.Bson) operation.castArgument(0, Bson.class));
                    } else if ("skip".equals(name)) {
                        final int tmpSkip = operation.getNumberArgument(0).intValue();
                        Logger.debug(
                                "Overriding skip value. Skip in query: {}, skip in this method: {}",
                                getSkip(),
                                tmpSkip);
                        iterator.skip(tmpSkip);
                    } else if ("snapshot".equals(name)) {
                        Logger.warn("Deprecated method call: " + name);
                    } else if ("sort".equals(name)) {
                        final Document sortDoc = (Document) operation.castArgument(0, Document.class);
                        Logger.debug("Overriding sort value. Sort in query: {}, sort in this method: {}",
                                getSort(), sortDoc);
                        iterator.sort(sortDoc);
                    } else if ("noCursorTimeout".equals(name)) {
                        iterator.noCursorTimeout((Boolean) operation.castArgument(0, Boolean.class));
                    } else if ("allowPartialResults".equals(name)) {
                        iterator.partial((Boolean) operation.castArgument(0, Boolean.class));
                    } else if ("collation".equals(name)) {
                        // A Document is converted to a Collation, and if conversion fails the
                        // stage is skipped; arguments of any other type are ignored without
                        // logging.
                        final Object arg = operation.getArgument(0);
                        if (arg instanceof Document) {
                            try {
                                iterator.collation(DocumentFields.toCollation((Document) arg));
                            } catch (ConversionException e) {
                                // Ignore
                            }
                        } else if (arg instanceof Collation) {
                            iterator.collation((Collation) arg);
                        }
                    } else if ("returnKey".equals(name)) {
                        iterator.returnKey((Boolean) operation.castArgument(0, Boolean.class));
                    } else if ("showRecordId".equals(name)) {
                        iterator.showRecordId((Boolean) operation.castArgument(0, Boolean.class));
                    } else {
                        // Every stage name must appear in the chain above; a second find or any
                        // unknown name aborts the build here.
                        throw new IllegalArgumentException(
                                "Invalid cursor method '" + name + "'.");
                    }

                });
        // offset is added on top of the query's own skip and applied after the replay so it wins:
        // skip 10 with offset 5 gives skip 15.
        if (offset > 0) {
            iterator.skip(getSkip() + offset);
        }
        if (getLimit() > 0) {
            if (offset >= getLimit()) {
                // Past the last page nothing is left. Limit 0 would mean no limit, so the whole
                // collection is skipped instead.
                iterator.skip(Integer.MAX_VALUE);
            } else {
                // The limit shrinks by the offset: skip 10, limit 20 and offset 5 give skip 15 and
                // limit 15, which is positions 15 to 29, the end of the original window.
                iterator.limit(getLimit() - offset);
            }
        }
        setIterable(iterator);
    }

    @Override
    public long count(long timeoutMs) throws MongoExecutionTimeoutException {
        // Only filter, limit, skip and collation are used, plus the given timeout; sort,
        // projection, hint and the offset from createIterable are not applied, and a missing
        // collation passes null.
        return getMongoCollection().countDocuments(DocumentFields.emptyIfNull(getFilter()), new CountOptions()
                .limit(getLimit())
                .skip(getSkip())
                .collation(getCollation())
                .maxTime(timeoutMs, TimeUnit.MILLISECONDS));
    }

    @Override
    public QueryPlan explain(Verbosity verbosity) {
        // A reply that is not ok is only logged, and a QueryPlan is still built from it.
        Document doc = getMongoDatabase()
                .runCommand(buildExplainCommand(verbosity));
        if (!MongoHelper.isOk(doc)) {
            Logger.warn("Failed to retrieve explain result for aggregation pipeline");
        }
        return QueryPlan.fromConnection(doc, getConnection().getServerInfo());
    }

    private Document buildExplainCommand(Verbosity verbosity) {
        // requireNonNull makes explain fail with NullPointerException when there is no collection
        // name or no Document filter, for example on a query with no operations.
        Document explained = new Document(
                "find",
                Objects.requireNonNull(getCollection()))
                .append("filter", Objects.requireNonNull(getFilter()))
                .append("skip", getSkip())
                .append("limit", getLimit());
        if (getProjection() != null) {
            explained.append("projection", getProjection());
        }
        if (getSort() != null) {
            explained.append("sort", getSort());
        }
        if (getCollation() != null) {
            explained.append("collation", getCollation().asDocument());
        }
        // The hint is appended as its BsonValue, whether document or string.
        getHint().ifPresent(o -> explained.append("hint", o));
        // Produces {explain: {find: coll, filter: ..., skip: ..., limit: ...}, verbosity: ...},
        // with the verbosity string from the given enum value.
        return new Document(
                "explain",
                explained)
                .append("verbosity", verbosity.getVerbosity());
    }

    @Override
    protected boolean isValidState() {
        // validateState calls this after every add and remove, so a change that leaves a non-find
        // operation first throws RuntimeException.
        return super.isValidState() && getFirstOperation().isFindOperation();
    }

    @Override
    public String toString() {
        // An empty query has no operations to print, so find() is appended in their place.
        return super.toString() + (isEmpty() ?
                "find()" :
                "");
    }

    protected FindQuery copyFindQuery() throws CloneNotSupportedException {
        FindQuery copy = (FindQuery) super.copyNamespace();
        // The cast needs options to be a HashSet or null; HashSet.clone is shallow, so the set's
        // elements are shared with the copy.
        copy.options = options == null ? null : (Set) ((HashSet) options).clone();
        return copy;
    }

    @Override
    public String getQueryText() {
        final Operation firstOperation = getFirstOperation();
        // With no operation, or a first operation without arguments, the text is "{}"; otherwise
        // it is the JSON of the first operation's filter.
        if (firstOperation == null || firstOperation.argumentCount() == 0) {
            return "{}";
        }
        return DocumentFields.toJson((Document) firstOperation.castArgument(0, Document.class));
    }

    @Override
    protected Namespace copyNamespace() throws CloneNotSupportedException {
        // copyNamespace, copyDeep and clone all route to copyFindQuery, so every copy path copies
        // the options set; super.copyNamespace inside it is the Namespace version, not this
        // override.
        return copyFindQuery();
    }

    @Override
    protected PipelineQuery copyDeep() throws CloneNotSupportedException {
        return copyFindQuery();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyFindQuery();
    }
}
