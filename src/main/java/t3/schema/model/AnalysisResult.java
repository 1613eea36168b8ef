/*
 * Serializable holder of one schema analysis. The live FieldNode tree is transient: save first
 * turns it into a DocumentRecord, which Java serialization writes along with the data source,
 * count and creation time. load reads the object back and rebuilds the tree from that record. So
 * only save refreshes rootRecord, and any other way of serializing the object writes whatever
 * record the last save left, or null.
 */
package t3.schema.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import stats.histogram.FieldNode;
import stats.histogram.StatsNode;
import t3.stats.histogram.model.DocumentRecord;

/**
 * A finished schema analysis: what was sampled, the documents it holds, when, and the statistics tree.
 * It is saved with the tree as records and opens again from them.
 */
public class AnalysisResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The sampled collection or view. */
    public static class DataSource implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String database;
        private final String collection;
        private final boolean view;

        public DataSource(String database, String collection, boolean view) {
            this.database = database;
            this.collection = collection;
            this.view = view;
        }

        public boolean isView() {
            return view;
        }

        @Override
        public String toString() {
            // Shown as database.collection, for example shop.orders.
            return database + "." + collection;
        }
    }

    private final DataSource dataSource;
    /**
     * Negative, namely -1 from analyze, when the source is a view and was not counted.
     */
    private final long documentCount;
    /**
     * Set at construction and kept through save and load, so it holds the analysis time, not the
     * time of loading.
     */
    private final Date created = new Date();
    /**
     * Left out of serialization; after readObject it stays null until load rebuilds it from
     * rootRecord.
     */
    private transient FieldNode root;
    private DocumentRecord rootRecord;

    /** documentCount is negative when unknown. */
    public AnalysisResult(DataSource dataSource, long documentCount, FieldNode root) {
        this.dataSource = dataSource;
        this.documentCount = documentCount;
        this.root = root;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public long getDocumentCount() {
        return documentCount;
    }

    public Date getCreated() {
        return created;
    }

    public FieldNode getRoot() {
        return root;
    }

    public void save(Path file) throws IOException {
        // The record is rebuilt from the current tree on every save, before the object is written.
        rootRecord = root.toSerializedNode();
        // Creates any missing parent directories; newOutputStream then truncates an existing file.
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file); ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(this);
        }
    }

    public static AnalysisResult load(Path file) throws IOException, ClassNotFoundException {
        try (InputStream in = Files.newInputStream(file); ObjectInputStream objects = new ObjectInputStream(in)) {
            AnalysisResult result = (AnalysisResult) objects.readObject();
            // Rebuilds the tree with no parent from the stored record; the cast expects that
            // record to produce a FieldNode.
            result.root = (FieldNode) StatsNode.createFromRecord(null, result.rootRecord);
            return result;
        }
    }
}
