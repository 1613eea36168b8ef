/*
 * Each constant carries a display description, a $type alias and a BSON type number.
 * fromMongoTypeId searches by number, and fromString by description or constant name. OBJECT and
 * DOCUMENT share 3, and the four schema-only kinds share 0, which no number lookup returns.
 */
package app.utils.document;

import java.util.Arrays;

/**
 * BSON value type of a node. The description is the display text; fromString reads it back, and
 * also accepts the constant name. toString stays the constant name, which valueOf reads back.
 */
public enum FieldType {

    OBJECT_ID("ObjectId", "objectId", 7),
    DBREF("DBRef", "dbPointer", 12),
    STRING("String", "string", 2),
    NUMBER("Double", "double", 1),
    NUMBER_INT("Int32", "int", 16),
    NUMBER_LONG("Int64", "long", 18),
    NUMBER_DECIMAL("Decimal128", "decimal", 19),
    BOOLEAN("Boolean", "bool", 8),
    DATE("Date", "date", 9),
    TIMESTAMP("Timestamp", "timestamp", 17),
    CODE("Code", "javascript", 13),
    CODE_WITH_SCOPE("Code with scope", "javascriptWithScope", 15),
    REGEX("Regular Expression", "regex", 11),
    BINARY("Binary", "binData", 5),
    SYMBOL("Symbol", "symbol", 14),
    MIN_KEY("MinKey", "minKey", -1),
    MAX_KEY("MaxKey", "maxKey", 127),
    UNDEFINED("Undefined", "undefined", 6),
    OBJECT("Object", "object", 3),
    ARRAY("Array", "array", 4),
    NULL("Null", "null", 10),
    /**
     * Shares 3 with OBJECT, so fromMongoTypeId never returns DOCUMENT.
     */
    DOCUMENT("Document", "document", 3),
    /**
     * Zero marks kinds that have no BSON number; fromMongoTypeId filters them out, so 0 gives
     * UNKNOWN through orElse.
     */
    UNKNOWN("Unknown", "unknown", 0),
    MIXED("Mixed", "mixed", 0),
    MULTIPLE("Multiple", "multiple", 0),
    COLLECTION("Collection", "collection", 0);

    private final String description;
    private final String enumString;
    private final int mongoTypeId;

    FieldType(String description, String enumString, int mongoTypeId) {
        this.description = description;
        this.enumString = enumString;
        this.mongoTypeId = mongoTypeId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The MongoDB $type alias, such as "int" or "objectId".
     */
    public String toEnumString() {
        return enumString;
    }

    public int getMongoTypeId() {
        return mongoTypeId;
    }

    /**
     * The inverse of getDescription; a constant name is accepted too. Unknown text gives UNKNOWN.
     */
    public static FieldType fromString(String text) {
        for (FieldType type : values()) {
            // Matching is exact and case-sensitive: "string" is neither the description "String"
            // nor the name "STRING", so it gives UNKNOWN; null matches nothing.
            if (type.description.equals(text) || type.name().equals(text)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * The BSON type number of a value; 3 gives OBJECT. Unknown numbers give UNKNOWN.
     */
    public static FieldType fromMongoTypeId(int typeId) {
        // 3 is shared with DOCUMENT; OBJECT is the one returned.
        if (typeId == OBJECT.mongoTypeId) {
            return OBJECT;
        }
        // Searches in declaration order: for example, 16 gives NUMBER_INT, -1 gives MIN_KEY, 127
        // gives MAX_KEY and 99 gives UNKNOWN.
        return Arrays.stream(values())
                .filter(t -> t.mongoTypeId == typeId && t.mongoTypeId != 0)
                .findFirst()
                .orElse(UNKNOWN);
    }

    /**
     * The types a user can pick for a value: every real BSON type, without the document root and
     * the schema-only kinds.
     */
    public static FieldType[] getSelectableTypes() {
        // Declaration order is kept, so OBJECT_ID comes first in the list.
        return Arrays.stream(values())
                .filter(t -> t != DOCUMENT && t != UNKNOWN && t != MIXED && t != MULTIPLE && t != COLLECTION)
                .toArray(FieldType[]::new);
    }
}
