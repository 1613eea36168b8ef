/*
 * Error raised when a join or one of its conditions names a dataset not yet in scope; its source
 * is the join, and it records the missing dataset name.
 */
package t3.utils.validation.issues;

import t3.utils.querymodel.Join;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationIssue;

public class DatasetContextIssue extends ValidationIssue implements DatasetIssue {

    private final String datasetName;

    public DatasetContextIssue(Join join, String joinDatasetName) {
        super(join, Severity.ERROR, String.format("Unable to resolve dataset '%s' in context", joinDatasetName));
        this.datasetName = joinDatasetName;

    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
