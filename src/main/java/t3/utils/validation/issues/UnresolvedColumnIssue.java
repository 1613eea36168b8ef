/*
 * Error for a column whose source dataset is in scope but lacks the named column, or whose
 * metadata lookup failed.
 */
package t3.utils.validation.issues;

import t3.utils.querymodel.ColumnNode;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationIssue;

public class UnresolvedColumnIssue extends ValidationIssue {
    public UnresolvedColumnIssue(ColumnNode column) {
        super(column, Severity.ERROR, String.format("Unable to resolve source column '%s' in dataset '%s'", column.getSource().getColumnName(), column.getSource().getDatasetName()));
    }
}
