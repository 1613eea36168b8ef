/*
 * Error for a dataset whose column metadata could not be read. Two constructors cover table-backed
 * and query-backed datasets; each uses the dataset as source and records its name.
 */
package t3.utils.validation.issues;

import t3.utils.querymodel.QueryDataset;
import t3.utils.querymodel.TableDataset;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationIssue;

public class TableReadIssue extends ValidationIssue implements DatasetIssue {

    private final String datasetName;

    public TableReadIssue(TableDataset tableDataset) {
        super(tableDataset, Severity.ERROR, String.format("Unable to read data from table '%s' referenced by dataset '%s'", tableDataset.getTableRef().getTableName(), tableDataset.getName()));
        this.datasetName = tableDataset.getName();
    }

    /**
     * The message embeds the full query text in place of a table name.
     */
    public TableReadIssue(QueryDataset queryDataset) {
        super(queryDataset, Severity.ERROR, String.format("Unable to read data from query '%s' referenced by dataset '%s'", queryDataset.getQuery(), queryDataset.getName()));
        this.datasetName = queryDataset.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
