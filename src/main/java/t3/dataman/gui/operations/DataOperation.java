package t3.dataman.gui.operations;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.Document2;
import t3.dataman.gui.migration.OperationLogger;
import t3.dataman.gui.migration.TargetCollection;

/**
 * Base operation that can be applied to a document
 */
public abstract class DataOperation {

    private OperationType type;

    private TargetCollection collectionInfo;

    public DataOperation(OperationType type, TargetCollection collectionInfo) {
        this.type = type;
        this.collectionInfo = collectionInfo;
    }

    public OperationType getType() {
        return type;
    }

    public TargetCollection getCollectionInfo() {
        return collectionInfo;
    }

    public abstract String getDescription();

    /**
     * Applies the operation with a logger that discards all messages
     */
    public OperationResult applyWithoutLog(Document2 document, Document2 root) {
        return apply(document, root, message -> {
        });
    }

    /**
     * Applies the potentially stateful operation to a document (or copy thereof) and returns the result(s)
     */
    public abstract OperationResult apply(Document2 document, Document2 root, OperationLogger logger);

    /**
     * Provides the ability to reset state
     */
    public void reset() {
    }

    /**
     * The "type" entry holds the constant name, which deserialize passes back to
     * OperationType.valueOf. Subclasses add their own keys to this map.
     */
    public Map toMap() {
        Map map = new HashMap();

        map.put("type", type.toString());

        map.put("targetCollectionInfo", collectionInfo.toMap());
        return map;
    }

    /**
     * Rebuilds an operation from its map form; types without a case yield null
     */
    public static DataOperation deserialize(Map map) {

        // Every operation map needs a targetCollectionInfo entry; it is read before the type is
        // checked.
        TargetCollection targetCollection = TargetCollection.fromMap((Map) map.get("targetCollectionInfo"));

        // valueOf throws IllegalArgumentException for an unknown name, and NullPointerException
        // when the "type" key is absent.
        switch (OperationType.valueOf((String) map.get("type"))) {
            case ADD:
                return AddFieldOperation.fromMap(targetCollection, map);
            case CHANGE_TYPE:
                return ChangeTypeOperation.fromMap(targetCollection, map);
            case EXTRACT_ARRAY:
                return ExtractArrayOperation.fromMap(targetCollection, map);
            case INSERT_RELATIONSHIP:
                return InsertRelationshipOperation.fromMap(targetCollection, map);
            case UNWIND:
                return UnwindOperation.fromMap(targetCollection, map);
        }

        return null;
    }

    public abstract DataOperation copy();

    /**
     * True for operations that manipulate or create document(s) from multiple collections
     */
    public boolean referencesOther() {
        return false;
    }

    /**
     * Should return null unless you override referencesOther()
     */
    public TargetCollection getReferencedCollection() {
        return null;
    }

    @Override
    public String toString() {
        // Ends with ": " so that subclasses can append their own fields.
        return collectionInfo.getDisplayName() + " - " + type + ": ";
    }

}
