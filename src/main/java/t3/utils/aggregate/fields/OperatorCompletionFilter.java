/*
 * A FieldGroup that narrows the parent's filtered completions to those that fit one query
 * operator. Field keys and discouraged entries always pass. Any other entry passes only if its
 * type set holds the kind matching the operator, so Sort keeps entries tagged SORT_QUERY_OPERATOR
 * and drops entries tagged only for find.
 */
package t3.utils.aggregate.fields;

public class OperatorCompletionFilter extends FieldGroup {

    private final QueryOperator operator;

    private OperatorCompletionFilter(QueryOperator operator) {
        this.operator = operator;
    }

    public static OperatorCompletionFilter forOperator(QueryOperator operator) {
        return new OperatorCompletionFilter(operator);
    }

    private boolean matchesOperator(CompletionEntry entry) {
        // getType() is dereferenced, so each entry must have a non-null kind.
        return entry.getType().equals(CompletionKinds.FIELD_KEY) || entry.isDiscouraged()
            || (
                (operator.equals(QueryOperator.Find) && entry.getTypes().contains(CompletionKinds.FIND_QUERY_OPERATOR))
                    || (operator.equals(QueryOperator.Projection) && entry.getTypes().contains(CompletionKinds.PROJECTION_QUERY_OPERATOR))
                    || (operator.equals(QueryOperator.Sort) && entry.getTypes().contains(CompletionKinds.SORT_QUERY_OPERATOR))
            );
    }

    @Override
    public MaskableField getFilteredCompletions(String targetText, int subOffset) {
        MaskableField filtered = super.getFilteredCompletions(targetText, subOffset);
        // Replaces the entries on the object the parent returned with the unmodifiable list that
        // Stream.toList produces.
        filtered.setEntries(filtered.getEntries().stream().filter(this::matchesOperator).toList());
        return filtered;
    }
}
