/*
 * Error for a column whose source dataset is not in scope or whose source column name is empty;
 * the message uses the column's own name, while the source dataset name is recorded.
 */
package t3.utils.validation.issues;

import t3.utils.querymodel.ColumnNode;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationIssue;

public class UnresolvedSourceIssue extends ValidationIssue implements DatasetIssue {

    private final String datasetName;

    public UnresolvedSourceIssue(ColumnNode column) {
        super(column, Severity.ERROR, String.format("Unable to resolve source dataset '%s' of column '%s'", column.getSource().getDatasetName(), column.getColumnName()));
        this.datasetName = column.getSource().getDatasetName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
