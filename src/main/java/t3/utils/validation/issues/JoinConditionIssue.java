/*
 * Error for a join condition whose columns or datasets do not match. The source is the condition
 * rather than the join, so ErrorReport.hasJoinConditionIssue finds it; the join is used only for
 * the message.
 */
package t3.utils.validation.issues;

import t3.utils.querymodel.Join;
import t3.utils.querymodel.JoinCondition;
import t3.utils.validation.Severity;
import t3.utils.validation.ValidationIssue;

public class JoinConditionIssue extends ValidationIssue implements JoinIssue {
    String joinName;

    public JoinConditionIssue(Join join, JoinCondition joinCondition) {
        super(joinCondition, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'", join.getTargetDataset().getName(), joinCondition.getTargetDataset().getName()));
        this.joinName = joinCondition.getTargetDataset().getName();
    }

    @Override
    public String getJoinName() {
        return joinName;
    }
}
