/*
 * Turns one source document into several. For each element of the field at fieldPath, it makes a
 * copy of the document and applies every nested operation to that copy. The element is renamed
 * "extractedValue", and add operations flagged as applied are pointed at it as their source. A
 * scalar field gives one copy and a missing field gives none. Relationship operations without
 * automatic increment are advanced once, after all copies are made, so every copy from one source
 * document shares the same relationship key.
 */
package t3.dataman.gui.operations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.dataman.gui.migration.OperationLogger;
import t3.dataman.gui.migration.TargetCollection;

public class UnwindOperation extends DataOperation {

    List<DataOperation> operations;
    String fieldPath;

    public UnwindOperation(TargetCollection collectionInfo, String fieldPath, List<DataOperation> operations) {
        super(OperationType.UNWIND, collectionInfo);

        this.fieldPath = fieldPath;

        this.operations = operations;
    }

    @Override
    public String getDescription() {
        return "Unwind " + fieldPath;
    }

    @Override
    public OperationResult apply(Document2 document2, Document2 root, OperationLogger logger) {

        OperationResult documentResult = new OperationResult();

        // Resolved in root rather than document2, so the elements come from the root document.
        DocumentNode targetField = root.resolvePath(fieldPath);

        // Relationships without automatic increment are advanced once per source document
        List<InsertRelationshipOperation> deferredIncrements = new ArrayList<>();

        for (DataOperation operation : this.operations) {
            if (operation.getType().equals(OperationType.INSERT_RELATIONSHIP)) {

                InsertRelationshipOperation insertRelOperation = (InsertRelationshipOperation) operation;


                if (!insertRelOperation.isAutomaticIncremental()) {
                    deferredIncrements.add(insertRelOperation);
                }

            }

        }

        // A missing field produces an empty result, but the deferred counters below still advance.
        if (targetField != null) {

            if (targetField.getType().equals(FieldType.OBJECT) || targetField.getType().equals(FieldType.ARRAY)) {

                for (DocumentNode valueNode : targetField.getChildren()) {

                    // Using copy so that future operations are applied independently.
                    Document2 documentCopy = document2.copy();

                    // This renames the element inside root's tree, before the nested operations
                    // run, so they can find it as "extractedValue".
                    valueNode.setName("extractedValue");

                    applyToElement(valueNode, documentCopy, root, logger);

                    documentResult.add(getCollectionInfo(), documentCopy);

                }

            } else {

                Document2 documentCopy = document2.copy();

                targetField.setName("extractedValue");

                applyToElement(targetField, documentCopy, root, logger);

                documentResult.add(getCollectionInfo(), documentCopy);
            }
        }


        // Runs after every copy has been made, so copies from one source document share one value.
        for (InsertRelationshipOperation insertRelOperation : deferredIncrements) {
            insertRelOperation.incrementCounterValue();
        }

        return documentResult;

    }

    /**
     * Applies the nested operations in list order to one copy. Each operation changes the copy in
     * place, and the OperationResult it returns is discarded.
     */
    private void applyToElement(DocumentNode targetField, Document2 document2, Document2 root, OperationLogger logger) {

        // Apply every operation to the document

        for (DataOperation op : this.operations) {

            if (op.getType().equals(OperationType.ADD)) {

                AddFieldOperation addFieldAction = (AddFieldOperation) op;

                // Add operations flagged as applied read their source from the unwound element
                if (addFieldAction.isApplied()) {
                    // sourceParent is set here and never cleared, so it stays pointed at the last
                    // element after the loop ends.
                    addFieldAction.setSourceParent(targetField);

                }

            }

            op.apply(document2, root, logger);

        }
    }

    /**
     * The nested operations are saved as their own maps, in order.
     */
    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldPath", fieldPath);
        List<Map> operationMaps = new ArrayList<>();
        for (DataOperation operation : this.operations) {
            operationMaps.add(operation.toMap());
        }
        map.put("operations", operationMaps);
        return map;
    }

    public static UnwindOperation fromMap(TargetCollection targetCollection, Map map) {
        List<DataOperation> operations = new ArrayList<>();
        // Each nested map is rebuilt through DataOperation.deserialize, keeping the saved order.
        for (Map operationMap : (List<Map>) map.get("operations")) {
            operations.add(DataOperation.deserialize(operationMap));
        }
        return new UnwindOperation(targetCollection, (String) map.get("fieldPath"), operations);
    }

    @Override
    public DataOperation copy() {

        List<DataOperation> operationsListCopy = new ArrayList<>();

        for (DataOperation operation : this.operations) {
            operationsListCopy.add(operation.copy());
        }

        // The nested operations are deep-copied through copy(), but the collection info object is
        // passed on as is.
        return new UnwindOperation(getCollectionInfo(), fieldPath, operationsListCopy);
    }
}
