/*
 * Error for a dataset that is still a placeholder and so cannot be read; the placeholder is the
 * source, and its name is the recorded dataset name.
 */
package t3.utils.validation.issues;

import t3.utils.querymodel.Placeholder;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationIssue;

public class PlaceholderIssue extends ValidationIssue implements DatasetIssue {

    private final String datasetName;

    public PlaceholderIssue(Placeholder placeholder) {
        super(placeholder, Severity.ERROR, String.format("Unable to read data from a dataset placeholder '%s'", placeholder.getName()));
        this.datasetName = placeholder.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
