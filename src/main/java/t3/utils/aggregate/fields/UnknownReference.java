/*
 * A reference with an empty name that always reports itself unresolved and prints as <unknown>,
 * whatever its parent or kind.
 */
package t3.utils.aggregate.fields;

public class UnknownReference extends FieldTypeLabelProvider {

    public UnknownReference(int referenceKind, FieldTypeLabelProvider parent) {
        super("", referenceKind, parent);
    }

    @Override
    public boolean isResolved() {
        return false;
    }

    @Override
    public String toString() {
        return "<unknown>";
    }
}
