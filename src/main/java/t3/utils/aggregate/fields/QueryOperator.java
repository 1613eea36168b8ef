/*
 * The three query kinds that OperatorCompletionFilter can filter completions for.
 */
package t3.utils.aggregate.fields;

public enum QueryOperator {
    Find,
    Projection,
    Sort
}
