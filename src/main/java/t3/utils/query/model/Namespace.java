/*
 * Adds to a PipelineQuery the connection it runs on and the state of one read. Reading is lazy:
 * the first hasNext asks the subclass's createIterable for an iterable when none is set, opens one
 * cursor from it and keeps using that cursor. closeCursor ends the read but keeps the iterable,
 * while cleanup drops both, so the next hasNext rebuilds from the current operations. Subclasses
 * supply createIterable, getLimit, count and explain.
 */
package t3.utils.query.model;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.Collections;
import java.util.Set;

import org.bson.Document;

import t3.utils.connman.ConnectionInfo;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.Verbosity;

/**
 * One runnable query on a collection: the pipeline model, the connection it runs on, and the
 * driver cursor while it is read. Subclasses build the driver iterable in createIterable.
 */
public abstract class Namespace extends PipelineQuery {

    private ConnectionInfo connection;

    /**
     * Kept apart from connection; this class only stores and returns it.
     */
    private ConnectionInfo cursorOwner;

    /**
     * Empty rather than null until it is set.
     */
    private String queryText = "";

    private MongoIterable iterable;

    private MongoCursor cursor;

    /**
     * 0 means no batch size was set, so the iterable's own default applies.
     */
    private int batchSize = 0;

    /**
     * Shifts the window that createIterable reads: skip grows and limit shrinks by it.
     */
    protected int offset = 0;

    public Namespace(ConnectionInfo connection, String database, String collection, OperationList operations) {
        super(database, collection, operations);
        this.connection = connection;
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public void setConnection(ConnectionInfo connection) {
        this.connection = connection;
    }

    /**
     * A namespace bound to one connection cannot be run on another.
     */
    public void checkConnection(ConnectionInfo other) {
        // Compares by identity, so an equal but separate ConnectionInfo counts as another
        // connection; a null on either side passes.
        if (connection != null && other != null && connection != other) {
            throw new IllegalArgumentException("The query " + this + " belongs to another connection");
        }
    }

    public ConnectionInfo getCursorOwner() {
        return cursorOwner;
    }

    public void setCursorOwner(ConnectionInfo cursorOwner) {
        this.cursorOwner = cursorOwner;
    }

    public String getDatabaseName() {
        return getDatabase();
    }

    public String getCollectionName() {
        return getCollection();
    }

    public MongoDatabase getMongoDatabase() {
        // Needs a connection; the database name is the one held by PipelineQuery.
        return connection.getDatabase(getDatabase());
    }

    public MongoCollection<Document> getMongoCollection() {
        return getMongoDatabase().getCollection(getCollection());
    }

    /**
     * Builds the driver iterable for the current operations and hands it to setIterable.
     */
    protected abstract void createIterable();

    public MongoIterable getIterable() {
        return iterable;
    }

    public void setIterable(MongoIterable iterable) {
        this.iterable = iterable;
        // The batch size is applied whichever of setIterable and setBatchSize comes last; for
        // example, setBatchSize(100) before the iterable exists is stored and applied here.
        if (iterable != null && batchSize > 0) {
            iterable.batchSize(batchSize);
        }
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        // A size of 0 or less is stored but not passed on, so a size already set on the iterable
        // stays.
        if (iterable != null && batchSize > 0) {
            iterable.batchSize(batchSize);
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The first call builds the iterable and opens the cursor.
     */
    public boolean hasNext() {
        if (cursor == null) {
            // An iterable set from outside is used as it is; createIterable runs only when none is
            // set.
            if (iterable == null) {
                createIterable();
            }
            // The cursor is opened once and later calls keep reading it, so operations changed
            // after the first read take effect only after cleanup.
            cursor = iterable.iterator();
        }
        return cursor.hasNext();
    }

    public Document nextDocument() {
        if (!hasNext()) {
            // Returns null at the end instead of throwing, so callers can loop until null.
            return null;
        }
        return (Document) cursor.next();
    }

    public Document next() {
        return nextDocument();
    }

    /**
     * The most documents the query returns; 0 for no limit.
     */
    public abstract int getLimit();

    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
            // Clearing the field lets the next hasNext open a fresh cursor from the same iterable.
            cursor = null;
        }
    }

    public void close() {
        closeCursor();
    }

    /**
     * Closes the cursor and drops the iterable, so the next read starts over.
     */
    public void cleanup() {
        closeCursor();
        // With the iterable gone, the next hasNext calls createIterable again.
        iterable = null;
    }

    public void disableCursorTimeout() {
    }

    public abstract long count(long timeoutMs);

    public long countDocuments(long timeoutMs) {
        return count(timeoutMs);
    }

    public abstract QueryPlan explain(Verbosity verbosity);

    public Set getOptions() {
        return Collections.emptySet();
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    /**
     * Copies the model only; the copy has no iterable or cursor. Calls PipelineQuery's copyDeep,
     * because subclasses route their own copyDeep here.
     */
    protected Namespace copyNamespace() throws CloneNotSupportedException {
        // Clearing these gives the copy a read of its own; batch size, offset, query text and both
        // connections stay as copyDeep left them.
        Namespace copy = (Namespace) super.copyDeep();
        copy.iterable = null;
        copy.cursor = null;
        return copy;
    }
}
