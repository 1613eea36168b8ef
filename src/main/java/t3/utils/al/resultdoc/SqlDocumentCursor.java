/*
 * Pulls rows lazily from the owning query cursor's result set. When the queue of finished
 * documents is empty, readBatch reads up to 5000 rows, lets the owner attach joined rows to them,
 * collects one document value per row and queues the converted documents. hasNext triggers the
 * reading and next takes from the queue and counts the position. Any SQL or conversion failure
 * surfaces as an ExportException.
 */
package t3.utils.al.resultdoc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import app.utils.document.Document2;
import t3.sqlnosql.schema.ColumnSchema;
import t3.sqlnosql.schema.ResultRow;
import t3.utils.datasource.DocumentCursor;
import t3.utils.doctransfer.ExportException;
import t3.utils.export.masking.LicenseSummary;
import t3.utils.querymodel.DatasetNode;
import t3.utils.querymodel.NodeGroup;
import t3.utils.querymodel.RootNode;

/**
 * Reads the base dataset's rows in batches, joins their datasets and child rows batch by batch and
 * hands on one document per row. A value that could not be converted fails the run.
 */
class SqlDocumentCursor implements DocumentCursor {

    private static final int BATCH = 5000;
    private final SqlQueryCursor owner;
    private final DatasetNode base;
    private final RootNode root;
    private final NodeGroup document;
    /**
     * Documents converted but not yet handed out, in row order.
     */
    private final Deque<Document2> ready = new ArrayDeque<>();
    private ColumnSchema[] columns;
    /**
     * Set once a batch comes back short; after that the result set is never read again.
     */
    private boolean exhausted;
    private long position;

    SqlDocumentCursor(SqlQueryCursor owner, DatasetNode base, RootNode root, NodeGroup document) {
        this.owner = owner;
        this.base = base;
        this.root = root;
        this.document = document;
    }

    @Override
    public boolean hasNext() {
        // A batch is read only when the queue has run dry, so at most one batch of documents is
        // held at a time.
        if (ready.isEmpty() && !exhausted) {
            readBatch();
        }
        return !ready.isEmpty();
    }

    @Override
    public Document2 next() {
        if (!hasNext()) {
            throw new IllegalStateException("no more documents");
        }
        // Counts the documents handed out; it is also the base for the row number in error
        // messages.
        position++;
        return ready.poll();
    }

    @Override
    public long getPosition() {
        return position;
    }

    private void readBatch() {
        try {
            ResultSet rows = owner.resultSet.getRows();
            // The column descriptions are taken from the metadata once and reused for every batch
            // of the same result set.
            if (columns == null) {
                columns = ResultRow.columnsOf(rows.getMetaData());
            }
            List<RowContext> contexts = new ArrayList<>();
            while (contexts.size() < BATCH && rows.next()) {
                contexts.add(RowContext.of(base.getName(), ResultRow.read(rows, columns)));
            }
            // A short batch marks the end, so a result of exactly 5000 rows takes one more read,
            // which returns nothing.
            exhausted = contexts.size() < BATCH;
            // An empty batch queues nothing, and hasNext then reports false.
            if (contexts.isEmpty()) {
                return;
            }
            // Joined rows are attached to the whole batch first; each context's document is then
            // built from them.
            owner.attachRows(contexts, root.getRootJoin());
            Map<RowContext, ResultValue> documents = owner.collectPairs(contexts, document.getChildren());
            for (RowContext context : contexts) {
                DocumentValue value = (DocumentValue) documents.get(context);
                if (value.hasMapError() || value.hasListError()) {
                    // Counts the documents handed out plus those queued from this batch: with 10
                    // handed out and 2 queued, the failing row is reported as 13; documents queued
                    // before it stay queued.
                    throw new ExportException("A value of row " + (position + ready.size() + 1) + " could not be written as its field's type");
                }
                ready.add(value.toValue());
            }
        } catch (SQLException | LicenseSummary e) {
            // LicenseSummary is caught along with SQLException, so both reach callers as an
            // ExportException that keeps the cause.
            throw new ExportException("Could not read the rows: " + e.getMessage(), e);
        }
    }
}
