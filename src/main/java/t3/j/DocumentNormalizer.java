/*
 * Walks the document tree depth-first. Each leaf still typed UNDEFINED that holds a value gets the
 * type DocumentConverter gives a node built from the same name and value. The document is changed
 * in place.
 */
package t3.j;

import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.conversion.DocumentConverter;

/**
 * Gives the fields of a document whose type was left to the value (Autodetect) the type of their
 * value, so that views and schemas see it.
 */
public final class DocumentNormalizer {

    private DocumentNormalizer() {
    }

    public static void normalize(Document2 document) {
        normalizeChildren(document);
    }

    private static void normalizeChildren(ArrayNode node) {
        for (DocumentNode child : node.getChildren()) {
            // ArrayNode children are descended into rather than typed; null children and leaves
            // with null values are left untouched.
            if (child instanceof ArrayNode) {
                normalizeChildren((ArrayNode) child);
            } else if (child != null && child.getType() == FieldType.UNDEFINED && child.getValue() != null) {
                child.setType(DocumentConverter.toNode(child.getName(), child.getValue()).getType());
            }
        }
    }
}
