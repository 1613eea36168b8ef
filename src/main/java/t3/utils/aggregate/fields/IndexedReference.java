/*
 * A FieldTypeLabelProvider node for an index access that keeps the parsed index expression.
 * toString renders the name followed by the index text in brackets, for example items[0].
 */
package t3.utils.aggregate.fields;

import t3.utils.shell.parser.nodes.IndexExpression;

public class IndexedReference extends FieldTypeLabelProvider {
    private IndexExpression index;

    public IndexedReference(String name, int referenceKind, FieldTypeLabelProvider parent, IndexExpression index) {
        super(name, referenceKind, parent);
        this.index = index;
    }

    public IndexExpression getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return getName() + "[" + index.getText() + "]";
    }
}
