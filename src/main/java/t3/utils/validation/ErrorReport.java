/*
 * Answers per-source questions over a validated set of error issues, such as whether a dataset,
 * table read, join or join condition has a problem. Each query takes the issues recorded for one
 * source object and tests their type, so a result depends on that object equalling the source
 * stored in the issue.
 */
package t3.utils.validation;

import java.util.List;

import t3.utils.querymodel.DatasetNode;
import t3.utils.querymodel.Join;
import t3.utils.querymodel.JoinCondition;
import t3.utils.validation.issues.DatasetIssue;
import t3.utils.validation.issues.JoinIssue;
import t3.utils.validation.issues.TableReadIssue;

public class ErrorReport extends IssueList {
    public ErrorReport(List issues) {
        super(issues);
    }

   /**
    * Matches only dataset issues of this source whose recorded dataset name equals the target name
    * exactly.
    */
   public boolean hasDatasetIssueNamed(Object source, String targetDatasetName) {
        return findBySource(source).stream()
                .filter(issue -> issue instanceof DatasetIssue)
                .anyMatch(issue -> ((DatasetIssue) issue).getDatasetName().equals(targetDatasetName));
    }

    public boolean hasDatasetIssue(Object source) {
        return findBySource(source).stream()
                .anyMatch(issue -> issue instanceof DatasetIssue);
    }

    public boolean hasTableReadIssue(DatasetNode datasetNode) {
        return findBySource(datasetNode).stream()
                .anyMatch(issue -> issue instanceof TableReadIssue);
    }

    public boolean hasJoinIssue(Join join) {
        return findBySource(join).stream()
                .anyMatch(issue -> issue instanceof JoinIssue);
    }

    public boolean hasJoinConditionIssue(JoinCondition joinCondition) {
        return findBySource(joinCondition).stream()
                .anyMatch(issue -> issue instanceof JoinIssue);
    }
}
