/*
 * Appends an integer field named fieldName, holding the current counter value, to the top level of
 * each document it is applied to. The counter survives across apply calls and is zeroed by reset.
 * In automatic mode it advances after every apply. Otherwise it moves only when
 * incrementCounterValue is called, which UnwindOperation does once per source document so that all
 * unwound copies share one value.
 */
package t3.dataman.gui.operations;

import java.util.Map;

import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.dataman.gui.migration.OperationLogger;
import t3.dataman.gui.migration.TargetCollection;

/**
 * Represents linking data from different collections
 */
public class InsertRelationshipOperation extends DataOperation {

    private String fieldName;
    private final TargetCollection relatedCollection;


    /**
     * Value written by the next apply.
     */
    private int incrementCounter = 0;

    private boolean automaticIncremental;

    /**
     * Defaults to advancing the counter on every apply.
     */
    public InsertRelationshipOperation(String fieldName, TargetCollection collection, TargetCollection relatedCollection) {
        this(fieldName, collection, relatedCollection, true);
    }

    public InsertRelationshipOperation(String fieldName, TargetCollection collection, TargetCollection relatedCollection, boolean automaticIncremental) {
        super(OperationType.INSERT_RELATIONSHIP, collection);
        this.fieldName = fieldName;
        this.relatedCollection = relatedCollection;
        this.automaticIncremental = automaticIncremental;
    }


    public InsertRelationshipOperation copyInsertRelationship() {
        return new InsertRelationshipOperation(fieldName, getCollectionInfo().copy(), relatedCollection.copy(), automaticIncremental);
    }

    @Override
    public OperationResult apply(Document2 document2, Document2 root, OperationLogger logger) {

        OperationResult results = new OperationResult();

        DocumentNode addField = new DocumentNode(fieldName, FieldType.NUMBER_INT);

        // The value is read before any increment, so the first apply after reset writes 0, the
        // next writes 1, and so on.
        addField.setValue(incrementCounter);

        if (automaticIncremental) {
            incrementCounterValue();
        }

        // The field is added at the document's top level without checking whether the name is
        // already present.
        document2.addChild(addField);

        results.add(getCollectionInfo(), document2);
        return results;

    }

    @Override
    public String getDescription() {
        return "Related " + getCollectionInfo().getDisplayName() + " with " + relatedCollection.getDisplayName();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldName", fieldName);
        map.put("relatedCollectionInfo", relatedCollection.toMap());
        map.put("automaticIncremental", automaticIncremental);
        return map;
    }

    public static InsertRelationshipOperation fromMap(TargetCollection targetCollection, Map map) {
        String fieldName = (String) map.get("fieldName");
        TargetCollection relatedCollection = TargetCollection.fromMap((Map) map.get("relatedCollectionInfo"));
        // Unboxing throws if automaticIncremental is missing from the map.
        boolean automaticIncremental = (Boolean) map.get("automaticIncremental");

        return new InsertRelationshipOperation(fieldName, targetCollection, relatedCollection, automaticIncremental);
    }

    @Override
    public void reset() {
        incrementCounter = 0;
    }


    /**
     * Called from outside in non-automatic mode. UnwindOperation invokes it after processing each
     * source document.
     */
    public void incrementCounterValue() {
        incrementCounter++;
    }


    public boolean isAutomaticIncremental() {
        return automaticIncremental;
    }

    @Override
    public boolean referencesOther() {
        return true;
    }

    @Override
    public TargetCollection getReferencedCollection() {
        return relatedCollection;
    }

    @Override
    public String toString() {
        return super.toString() + relatedCollection.getDisplayName();
    }

    @Override
    public DataOperation copy() {
        return copyInsertRelationship();
    }
}
