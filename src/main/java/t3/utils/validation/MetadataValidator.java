/*
 * Entry point that runs one fresh IssueCollector per query model and wraps its result in an
 * ErrorReport.
 */
package t3.utils.validation;

import com.mongodb.lang.Nullable;

import t3.utils.querymodel.QueryModel;
import t3.utils.querymodel.MetadataProvider;

public class MetadataValidator {
    /**
     * Read directly by IssueCollector for all column lookups.
     */
    final MetadataProvider metadataProvider;

    public MetadataValidator(@Nullable MetadataProvider sqlMetadataProvider) {
        this.metadataProvider = sqlMetadataProvider;
    }

    public ErrorReport validate(QueryModel queryModel) {
        var collector = new IssueCollector(this, queryModel);
        return new ErrorReport(collector.collect());
    }
}
