/*
 * Resolves a name by scanning the join nodes of the model.
 */
package t3.utils.querymodel;

/**
 * Finds the dataset that a join's parent name stands for in a query model.
 */
public class JoinResolver {

    private final QueryModel model;

    public JoinResolver(QueryModel model) {
        this.model = model;
    }

    /** the parent dataset of the join, or null for the root join or an unknown name */
    public DatasetNode resolve(Join join) {
        if (join.getParentName() == null) {
            return null;
        }
        // Walks the nodes in QueryModel order, root first. The first subject or condition target
        // with the name wins, so with repeated names the earliest one in that walk is returned.
        for (Node node : model.getNodes()) {
            if (node instanceof JoinNode) {
                Join other = ((JoinNode) node).getJoin();
                // A join's own subject is checked before that join's conditions.
                if (join.getParentName().equals(other.getSubject().getName())) {
                    return other.getSubject();
                }
                for (JoinCondition condition : other.getConditions()) {
                    if (join.getParentName().equals(condition.getTargetDataset().getName())) {
                        return condition.getTargetDataset();
                    }
                }
            }
        }
        return null;
    }
}
