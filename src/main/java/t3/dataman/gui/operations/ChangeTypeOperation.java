/*
 * Replaces the field at fieldPath with a new node of targetType, placed at the same spot in its
 * parent. Its value is converted through IdFormatter, and defaultValue is used when the old type
 * cannot be converted or the conversion returns null. Array and object fields are first flattened
 * by DocumentConverter into a raw value. A field that is missing, or that already has the target
 * type, leaves the document unchanged, but the document is still returned.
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
import t3.utils.conversion.DocumentConverter;
import t3.utils.conversion.IdFormatter;

public class ChangeTypeOperation extends DataOperation {

    /**
     * An attempt is made to convert the value and if unsuccessful the default value is used.
     */

    private String fieldPath;
    private final FieldType targetType;
    /**
     * Used whenever conversion is impossible or fails. It is ignored when targetType is OBJECT or
     * ARRAY, because those produce empty containers.
     */
    private final Object defaultValue;

    public ChangeTypeOperation(TargetCollection targetCollection, String fieldPath, FieldType targetType, Object defaultValue) {
        super(OperationType.CHANGE_TYPE, targetCollection);

        this.fieldPath = fieldPath;
        this.targetType = targetType;
        this.defaultValue = defaultValue;
    }

    /**
     * Simulating covariant return type
     */
    public ChangeTypeOperation copyChangeType() {
        // Unlike AddFieldOperation's copy, this also copies the collection info through
        // TargetCollection.copy().
        return new ChangeTypeOperation(getCollectionInfo().copy(), fieldPath, targetType, defaultValue);
    }

    @Override
    public String getDescription() {
        return "Changed type of " + fieldPath + " to " + targetType;
    }

    @Override
    public OperationResult apply(Document2 document2, Document2 root, OperationLogger logger) {

        OperationResult documentResult = new OperationResult();

        IdFormatter converter = new IdFormatter();

        DocumentNode targetField = document2.resolvePath(fieldPath);

        if (targetField != null) {

            FieldType originalType = targetField.getType();

            if (!targetType.equals(originalType)) {

                Object convertedValue = null;

                // Types that IdFormatter reports as not convertible skip conversion entirely and
                // go straight to the fallback.
                if (!IdFormatter.isConvertible(originalType)) {

                    logger.log(root.getIdValue() + ": field " + targetField.getFullPath() + " is of type " + originalType.getDescription() + " and could not be converted. Using fallback value.");

                    convertedValue = defaultValue;

                } else {

                    Object rawValue = targetField.getValue();

                    // Containers are flattened into a plain value first, so the converter receives
                    // data rather than a document node.
                    if (originalType == FieldType.ARRAY) {
                        rawValue = DocumentConverter.convertArray((ArrayField) targetField);
                    } else if (originalType == FieldType.OBJECT) {
                        rawValue = DocumentConverter.convertObject((ArrayNode) targetField);
                    }

                    // A null result is treated as a failed conversion.
                    convertedValue = converter.convert(originalType, rawValue, targetType);

                    if (convertedValue == null) {
                        logger.log(root.getIdValue() + ": field " + targetField.getFullPath() + " is of type " + originalType.getDescription() + " and could not be converted. Using fallback value.");
                        convertedValue = defaultValue;
                    }

                }

                DocumentNode newField = null;

                // For container targets the converted value is dropped, and the field becomes an
                // empty object or array under the same name.
                if (targetType.equals(FieldType.OBJECT)) {
                    newField = new ArrayNode(targetField.getName());
                } else if (targetType.equals(FieldType.ARRAY)) {
                    newField = new ArrayField(targetField.getName());
                } else {
                    newField = new DocumentNode(targetField.getName(), targetType, convertedValue);
                }

                // Swap the new field into the old field's position
                if (targetField.getParent() instanceof ArrayNode) {

                    ArrayNode parent = (ArrayNode) targetField.getParent();

                    // The index is captured before removal so that insertChild puts the new node
                    // back in the same slot. For example, a field that was the third child goes
                    // back in at index 2.
                    int index = targetField.getParent().getChildren().indexOf(targetField);

                    parent.removeChild(targetField);

                    parent.insertChild(index, newField);

                } else if (targetField.getParent() instanceof ArrayField) {

                    ((ArrayField) targetField.getParent()).replaceChild(targetField, newField);

                }
            }

        }

        documentResult.add(getCollectionInfo(), document2);

        return documentResult;

    }

    public void setFieldPath(String value) {
        this.fieldPath = value;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldPath", fieldPath);
        // fromMap rebuilds this with FieldType.valueOf, so the stored string must match a constant
        // name.
        map.put("targetType", targetType.toString());
        map.put("defaultValue", defaultValue);
        return map;
    }

    public static ChangeTypeOperation fromMap(TargetCollection targetCollection, Map map) {
        String fieldPath = (String) map.get("fieldPath");
        // valueOf throws if the stored name is absent or unknown.
        FieldType fieldType = FieldType.valueOf((String) map.get("targetType"));
        Object defaultValue = map.get("defaultValue");

        return new ChangeTypeOperation(targetCollection, fieldPath, fieldType, defaultValue);
    }

    @Override
    public String toString() {
        return super.toString() + fieldPath + " " + targetType + " " + defaultValue;
    }

    @Override
    public DataOperation copy() {
        return copyChangeType();
    }
}
