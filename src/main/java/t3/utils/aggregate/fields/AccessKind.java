/*
 * Names the two access forms a completion request records: calls and indexing.
 */
package t3.utils.aggregate.fields;

public enum AccessKind {
    FunctionCall,
    IndexAccess
}
