/*
 * Error for a join whose own column pairs do not match its source and target datasets; the join is
 * the source and its target's name is the join name.
 */
package t3.utils.validation.issues;

import t3.utils.querymodel.Join;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationIssue;

public class UnresolvedJoinIssue extends ValidationIssue implements JoinIssue {

    String joinName;

    public UnresolvedJoinIssue(Join join) {
        super(join, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'", join.getSourceName(), join.getTargetDataset().getName()));
        this.joinName = join.getTargetDataset().getName();
    }

    @Override
    public String getJoinName() {
        return joinName;
    }
}
