package t3.schema.model;

import stats.histogram.FieldNode;

/**
 * One schema analysis: what was sampled, how many documents the source holds (negative when not
 * known) and the statistics tree whose root stands for the sampled documents.
 */
public class AnalysisResult {

    private final DataSource dataSource;
    private final long documentCount;
    private final FieldNode root;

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

    public FieldNode getRoot() {
        return root;
    }
}
