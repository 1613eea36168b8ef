/*
 * Moves the value or values of a field into new documents for foreignCollection. Each new document
 * holds a copy of the value named "extractedValue" plus an integer foreign-key field. The source
 * document keeps the link either as a key in place of each array element (foreignKeyInParent) or
 * as one key field that replaces the whole field. foreignKeyCounter survives across apply calls,
 * so keys keep counting across documents until reset is called. suffixCounter is only scratch
 * state for uniqueForeignKeyName. A document without the field is passed through unchanged.
 */
package t3.dataman.gui.operations;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.utils.document.ArrayField;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.dataman.gui.migration.OperationLogger;
import t3.dataman.gui.migration.TargetCollection;

public class ExtractArrayOperation extends DataOperation {

    private final TargetCollection foreignCollection;

    private final String field;
    private final boolean foreignKeyInParent;

    /**
     * Next key value to hand out; it starts at 0 and is zeroed only by reset.
     */
    private int foreignKeyCounter = 0;
    /**
     * Next numeric suffix tried by uniqueForeignKeyName; it is restored to 1 after each name is
     * chosen.
     */
    private int suffixCounter = 1;

    public ExtractArrayOperation(TargetCollection collectionInfo, TargetCollection foreignCollection, String field, boolean foreignKeyInParent) {
        super(OperationType.EXTRACT_ARRAY, collectionInfo);

        this.foreignCollection = foreignCollection;
        this.field = field;
        this.foreignKeyInParent = foreignKeyInParent;

    }

    public ExtractArrayOperation copyExtractArray() {
        // The copy starts with fresh counters, because they are not passed on.
        return new ExtractArrayOperation(getCollectionInfo().copy(), foreignCollection.copy(), field, foreignKeyInParent);
    }


    @Override
    public String getDescription() {
        return "Extracted " + field + " to " + foreignCollection.getDisplayName();
    }

    public String getField() {
        return field;
    }


    @Override
    public OperationResult apply(Document2 document2, Document2 root, OperationLogger logger) {

        OperationResult operationResult = new OperationResult();

        DocumentNode targetField = document2.resolvePath(field);

        if (targetField instanceof ArrayField) {

            // Each element becomes one document in the foreign collection.
            for (DocumentNode value : targetField.getChildren()) {


                Document2 newDocument = new Document2();

                DocumentNode newFieldFromValue = value.shallowCopy();
                newFieldFromValue.attachTo(newDocument);

                newFieldFromValue.setName("extractedValue");
                newDocument.addChild(newFieldFromValue);

                // Only newDocument's own names are checked, so for a field "tags" the key is named
                // "tags_foreignKey".
                String foreignKeyFieldName = uniqueForeignKeyName(targetField.getName(), newDocument.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));

                DocumentNode foreignKeyField = new DocumentNode(foreignKeyFieldName, FieldType.NUMBER_INT);

                // With foreignKeyInParent off, the counter is not advanced inside this loop, so
                // every element's document gets the same key as the single parent key. For
                // example, counter 4 and three elements give three documents with key 4, the
                // parent key is 4, and the counter ends at 5.
                foreignKeyField.setValue(foreignKeyCounter);

                newDocument.addChild(foreignKeyField);

                if (foreignKeyInParent) {

                    // Replace the element in the parent with its foreign key
                    ChangeTypeOperation parentForeignKeyOp = new ChangeTypeOperation(getCollectionInfo(), value.getFullPath(), FieldType.NUMBER_INT, foreignKeyCounter);

                    parentForeignKeyOp.applyWithoutLog(document2, root);

                    // The change of type swaps in a new node holding the converted element, so the
                    // key is written into the node now at the element's path.
                    document2.resolvePath(value.getFullPath()).setValue(foreignKeyCounter);

                    foreignKeyCounter++;

                }

                operationResult.add(foreignCollection, newDocument);

            }

            if (!foreignKeyInParent) {

                // Names are checked against document2's top-level fields. If "tags_foreignKey" is
                // already present, the result is "tags_foreignKey_1".
                String foreignKeyFieldName = uniqueForeignKeyName(targetField.getName(), document2.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));

                DocumentNode foreignKeyField = new DocumentNode(foreignKeyFieldName, FieldType.NUMBER_INT);

                foreignKeyField.setValue(foreignKeyCounter);

                // The parent is cast to an object node; the array field is removed and the key
                // field is appended at the end of that parent.
                ArrayNode arrayParent = (ArrayNode) targetField.getParent();

                arrayParent.removeChild(targetField);

                arrayParent.addChild(foreignKeyField);

                foreignKeyCounter++;

            }

            // The source document is added after the extracted ones, so the result lists the
            // foreign collection first. An empty array produces only this entry.
            operationResult.add(getCollectionInfo(), document2);

        } else if (targetField == null) {

            // A document without the field is passed on unchanged.
            operationResult.add(getCollectionInfo(), document2);

        } else {

            // Non-array field: the same extraction, producing one document.
            Document2 newDocument = new Document2();
            // Unlike the array branch, this branch always replaces the field in its parent with a
            // key, whatever foreignKeyInParent says.
            DocumentNode newFieldFromValue = targetField.shallowCopy();
            newFieldFromValue.attachTo(newDocument);

            newFieldFromValue.setName("extractedValue");
            newDocument.addChild(newFieldFromValue);

            String foreignKeyFieldName = uniqueForeignKeyName(targetField.getName(), newDocument.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));

            DocumentNode foreignKeyField = new DocumentNode(foreignKeyFieldName, FieldType.NUMBER_INT);

            foreignKeyField.setValue(foreignKeyCounter);

            newDocument.addChild(foreignKeyField);

            operationResult.add(foreignCollection, newDocument);

            ArrayNode arrayParent = (ArrayNode) targetField.getParent();

            arrayParent.removeChild(targetField);

            String newName = uniqueForeignKeyName(targetField.getName(), document2.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));

            DocumentNode foreignKeyRef = new DocumentNode(newName, FieldType.NUMBER_INT);

            foreignKeyRef.setValue(foreignKeyCounter);

            arrayParent.addChild(foreignKeyRef);

            operationResult.add(getCollectionInfo(), document2);

            foreignKeyCounter++;

        }

        return operationResult;

    }

    /**
     * Builds a foreign key field name that is not among the existing field names
     */
    public String uniqueForeignKeyName(String field, List existingFieldNames) {

        String suffix = "_foreignKey";

        String candidate = field + suffix;

        while (existingFieldNames.contains(candidate)) {

            candidate = field + suffix + "_" + suffixCounter;

            suffixCounter++;
        }

        suffixCounter = 1;

        return candidate;

    }

    @Override
    public void reset() {
        foreignKeyCounter = 0;
        suffixCounter = 1;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("foreignCollection", this.foreignCollection.toMap());
        map.put("field", this.field);
        map.put("foreignKeyInParent", this.foreignKeyInParent);
        return map;
    }

    public static ExtractArrayOperation fromMap(TargetCollection targetCollection, Map map) {

        TargetCollection foreignCollection = TargetCollection.fromMap((Map) map.get("foreignCollection"));

        String field = (String) map.get("field");

        // Unboxing the Boolean throws if the key is missing.
        boolean foreignKeyInParent = (Boolean) map.get("foreignKeyInParent");

        return new ExtractArrayOperation(targetCollection, foreignCollection, field, foreignKeyInParent);
    }

    @Override
    public boolean referencesOther() {
        return true;
    }

    @Override
    public TargetCollection getReferencedCollection() {
        return foreignCollection;
    }

    @Override
    public String toString() {
        return super.toString() + foreignCollection.getDisplayName() + " " + field + " " + foreignKeyInParent;
    }

    @Override
    public DataOperation copy() {
        return copyExtractArray();
    }
}
