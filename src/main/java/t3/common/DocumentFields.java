/*
 * Static helpers that connect a document tree with the masking tree. getTypes gives a fixed list
 * of value types, prepare attaches a document's nodes to it, and findField walks a FieldNode's
 * path down a document.
 */
package t3.common;

import java.util.List;
import java.util.Optional;

import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import t3.utils.sqlexport.schema.ScalarSchema;
import t3.utils.sqlexport.schema.SchemaNode;

/**
 * Helpers that find the fields of the masking tree in documents.
 */
public final class DocumentFields {

    /**
     * An immutable list in fixed order, the same instance for every caller of getTypes.
     */
    private static final List<SchemaNode> TYPES = List.of(ScalarSchema.objectId, ScalarSchema.string, ScalarSchema.number,
            ScalarSchema.numberInt, ScalarSchema.numberLong, ScalarSchema.numberDecimal, ScalarSchema.bool,
            ScalarSchema.date, ScalarSchema.timestamp, ScalarSchema.binary, ScalarSchema.regex, ScalarSchema.code,
            ScalarSchema.symbol, ScalarSchema.nullType, ScalarSchema.mixed);

    private DocumentFields() {
    }

    /**
     * The value types that any technique can work on: the scalar types, and mixed for added fields.
     */
    public static List<SchemaNode> getTypes() {
        return TYPES;
    }

    /**
     * Points every node of the document at the document, so a node can find its document.
     */
    public static void prepare(Document2 document) {
        document.attachTo(document);
    }

    /**
     * The document's node at the field's path. An array's element field ("0" in the schema) is its
     * first element.
     */
    public static Optional<DocumentNode> findField(Document2 document, FieldNode field) {
        DocumentNode node = document;
        // Example: path [tags, 0, label] in {tags: [{label: a}, {label: b}]}. tags leads to the
        // array, 0 meets an array and steps to its first element whatever the name, and label
        // reaches "a". An empty array or a null child ends the walk with empty.
        for (String name : field.getPath()) {
            if (node.getType() == FieldType.ARRAY) {
                List<DocumentNode> elements = node.getChildren();
                node = elements.isEmpty() ? null : elements.get(0);
            } else {
                node = node.getChild(name);
            }
            if (node == null) {
                return Optional.empty();
            }
        }
        // An empty path never leaves the document, and the document itself is not returned as a
        // field.
        return node == document ? Optional.empty() : Optional.of(node);
    }
}
