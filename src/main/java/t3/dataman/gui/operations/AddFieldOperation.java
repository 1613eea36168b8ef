/*
 * Adds one named field under the node at parentPath in each document it is applied to. The new
 * field is either an empty field of a fixed FieldType or a field modelled on the one found at
 * sourcePath. apply resolves the parent and, where adding is allowed, asks buildField for the
 * node. buildField looks up the source in the root document, or in sourceParent when a caller has
 * set it. UnwindOperation sets sourceParent for operations flagged as applied, so that they copy
 * from the element being unwound.
 */
package t3.dataman.gui.operations;

import java.util.Map;

import app.utils.document.ArrayField;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.dataman.gui.migration.OperationLogger;
import t3.dataman.gui.migration.TargetCollection;

public class AddFieldOperation extends DataOperation {

    String name;

    String parentPath;

    FieldType fieldType;

    /**
     * Path used to look up the source field. If the field exists, a copy of it is added.
     */
    String sourcePath;

    /**
     * When non-null, sourcePath is resolved relative to this node instead of the document, and an
     * empty sourcePath means this node itself.
     */
    DocumentNode sourceParent = null;

    /**
     * Carried over by copyAddField, but not written by toMap or restored by fromMap.
     * UnwindOperation reads it to decide whether to point sourceParent at the unwound element.
     */
    boolean applied = false;

    /**
     * Leaving sourcePath null selects the fixed-type branch in both buildField and getDescription.
     */
    public AddFieldOperation(TargetCollection collectionInfo, String name, String parentPath, FieldType fieldType) {
        super(OperationType.ADD, collectionInfo);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;

        this.sourcePath = null;
    }

    /**
     * fieldType stays null, so buildField and getDescription take the copy-from-source branch.
     */
    public AddFieldOperation(TargetCollection collectionInfo, String name, String parentPath, String sourcePath) {
        super(OperationType.ADD, collectionInfo);
        this.name = name;
        this.parentPath = parentPath;

        this.fieldType = null;
        this.sourcePath = sourcePath;

    }

    private AddFieldOperation(TargetCollection collectionInfo, String name, String parentPath, FieldType fieldType, String sourcePath) {

        super(OperationType.ADD, collectionInfo);
        this.name = name;
        this.parentPath = parentPath;

        this.fieldType = fieldType;
        this.sourcePath = sourcePath;

    }

    /**
     * The copy keeps the applied flag, but sourceParent starts out null again and must be set anew
     * before use.
     */
    public AddFieldOperation copyAddField() {
        AddFieldOperation newAddFieldOp = new AddFieldOperation(getCollectionInfo(), this.name, this.parentPath, fieldType, sourcePath);
        newAddFieldOp.setApplied(this.applied);
        return newAddFieldOp;

    }

    @Override
    public String getDescription() {
        if (sourcePath == null) {
            // An empty parentPath means the top level, so the collection's display name is shown
            // instead of a path.
            return "Added new field " + name + " (" + fieldType.getDescription() + ") to " + (parentPath.isEmpty() ? getCollectionInfo().getDisplayName() : parentPath);
        } else {
            return "Added field " + name + " (" + sourcePath + ") to " + (parentPath.isEmpty() ? getCollectionInfo().getDisplayName() : parentPath);
        }
    }

    public void setParentPath(String value) {
        this.parentPath = value;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    public void setSourceParent(DocumentNode value) {
        this.sourceParent = value;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    /**
     * Returns the node to insert, or null when the source field cannot be found. The name
     * parameter shadows the field of the same name, so array elements can be given their index as
     * a name.
     */
    private DocumentNode buildField(Document2 document2, String name, OperationLogger logger) {

        DocumentNode addField = null;

        if (sourcePath == null) {

            // OBJECT is built as an ArrayNode (named children) and ARRAY as an ArrayField (indexed
            // elements), the same pairing that apply and ChangeTypeOperation rely on.
            if (fieldType.equals(FieldType.OBJECT)) {
                addField = new ArrayNode(name);
            } else if (fieldType.equals(FieldType.ARRAY)) {
                addField = new ArrayField(name);
            } else {
                addField = new DocumentNode(name, fieldType);
            }

            return addField;

        }

        DocumentNode sourceField = null;

        // Resolve against the source parent when one is set, otherwise against the document
        if (sourceParent == null) {
            sourceField = document2.resolvePath(sourcePath);
        } else {
            if (sourcePath.isEmpty()) {
                sourceField = sourceParent;
            } else {
                sourceField = sourceParent.resolvePath(sourcePath);
            }
        }


        if (sourceField != null) {

            // Container sources yield only an empty container of the same kind under the new name;
            // their children are not carried over. Any other source is shallow-copied and renamed.
            if (sourceField instanceof ArrayNode) {
                addField = new ArrayNode(name);
            } else if (sourceField instanceof ArrayField) {
                addField = new ArrayField(name);
            } else {
                addField = sourceField.shallowCopy();
                addField.setName(name);
            }

        } else {

            // The document's _id is looked up only so the log line can identify which document
            // lacked the source.
            DocumentNode idField = document2.resolvePath("_id");

            logger.log("Failed to find source field " + sourcePath + " in document with id: " + ((idField == null) ? "_id not found" : idField.getValue()));

            return null;
        }

        return addField;

    }


    @Override
    public OperationResult apply(Document2 document2, Document2 root, OperationLogger logger) {


        OperationResult operationResult = new OperationResult();

        DocumentNode parentNode = null;

        // An empty parentPath targets the document itself.
        if (parentPath.isEmpty()) {
            parentNode = document2;
        } else {
            parentNode = document2.resolvePath(parentPath);
        }

        // A field is added only to an object parent that has no child of that name yet, so
        // applying the operation twice does not duplicate the field. A missing parent or a scalar
        // parent gets nothing.
        if ((parentNode instanceof ArrayNode) && (parentNode.getChild(name) == null)) {

            // The source is resolved against root rather than document2, so copies made by an
            // unwind still read from the source document.
            DocumentNode newField = buildField(root, name, logger);
            if (newField != null) {
                ((ArrayNode) parentNode).addChild(newField);
            }
        }

        // Array elements are named by their index
        if (parentNode instanceof ArrayField) {
            // For an array that already holds three elements, the new element is named "3".
            DocumentNode newField = buildField(root, Integer.toString(parentNode.getFieldCount()), logger);
            if (newField != null) {
                ((ArrayField) parentNode).addChild(newField);
            }
        }

        // The document is returned for its collection whether or not a field was added.
        operationResult.add(getCollectionInfo(), document2);

        return operationResult;

    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("name", name);
        map.put("parentPath", parentPath);
        // fieldType is null for copy-from-source operations. Otherwise it is stored as its enum
        // name, which FieldType.valueOf in fromMap reads back.
        map.put("fieldType", fieldType == null ? null : fieldType.name());
        map.put("sourcePath", sourcePath);
        return map;
    }

    public static AddFieldOperation fromMap(TargetCollection targetCollection, Map map) {

        String name = (String) map.get("name");

        String parentPath = (String) map.get("parentPath");

        String fieldTypeName = (String) map.get("fieldType");
        FieldType fieldType = fieldTypeName == null ? null : FieldType.valueOf(fieldTypeName);

        String sourcePath = (String) map.get("sourcePath");
        // The rebuilt operation starts with applied false and no sourceParent.
        return new AddFieldOperation(targetCollection, name, parentPath, fieldType, sourcePath);

    }

    @Override
    public String toString() {
        return super.toString() + name + " " + parentPath + " " + fieldType;
    }

    @Override
    public DataOperation copy() {
        return copyAddField();
    }
}
