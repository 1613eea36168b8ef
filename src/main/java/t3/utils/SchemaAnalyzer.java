/*
 * analyze builds the merged tree and hands it to SchemaField.buildFields with the three flags.
 * mergeChildren walks each sample recursively alongside the merged tree, creating a merged node
 * the first time a path is seen and recording the sample's type at every visit.
 */
package t3.utils;

import java.util.List;

import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.stats.DocumentTypeStats;

/**
 * Infers the schema of sample documents: merges them into one tree whose nodes carry the
 * DocumentTypeStats of every value seen at their path, then builds the SchemaField tree from it.
 * The elements of an array merge into one child named "0".
 */
public final class SchemaAnalyzer {

    private SchemaAnalyzer() {
    }

    public static SchemaField analyze(String name, List<Document2> documents, boolean inferTypes,
            boolean multipleTypes, boolean includeNullTypes) {
        // The root stands for the documents themselves and gets one OBJECT record under a DOCUMENT
        // parent, however many documents follow.
        ArrayNode merged = new ArrayNode(name);
        merged.computeAttribute(DocumentTypeStats.class, DocumentTypeStats::new).record(FieldType.OBJECT, FieldType.DOCUMENT);
        for (Document2 document : documents) {
            mergeChildren(merged, document, FieldType.OBJECT);
        }
        // A null parent marks the result as the top-level field.
        return SchemaField.buildFields(null, merged, inferTypes, multipleTypes, includeNullTypes);
    }

    private static void mergeChildren(ArrayNode target, DocumentNode sample, FieldType parentType) {
        for (DocumentNode child : sample.getChildren()) {
            // Null children are skipped and leave no trace in the stats.
            if (child == null) {
                continue;
            }
            // Inside an array every element maps to "0". So [1, "x"] in one document and [2] in
            // another put three values into the same "0" node.
            String childName = parentType == FieldType.ARRAY ? "0" : child.getName();
            // The cast holds because every child of a merged node is an ArrayNode created just
            // below.
            ArrayNode targetChild = (ArrayNode) target.getChild(childName);
            if (targetChild == null) {
                targetChild = new ArrayNode(childName);
                // The node's type comes from the first sample seen at that path; later samples of
                // other types show up only in its stats.
                targetChild.setType(child.getType());
                target.addChild(targetChild);
            }
            targetChild.computeAttribute(DocumentTypeStats.class, DocumentTypeStats::new).record(child.getType(), parentType);
            // Children of a nested document are recorded with parent type OBJECT, like top-level
            // fields. Array contents recurse with ARRAY, so their elements collapse to "0".
            mergeChildren(targetChild, child, child.getType() == FieldType.DOCUMENT ? FieldType.OBJECT : child.getType());
        }
    }
}
