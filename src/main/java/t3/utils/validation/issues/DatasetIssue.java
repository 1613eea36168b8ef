/*
 * Marks issues tied to a named dataset, matched by ErrorReport.hasDatasetIssueNamed.
 */
package t3.utils.validation.issues;

public interface DatasetIssue {
    String getDatasetName();
}
