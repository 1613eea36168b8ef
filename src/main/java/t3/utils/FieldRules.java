/*
 * Decides which field types the document editors may edit, and supplies the starting value for a
 * new field of a given type. The editable check and the default value are independent, so a type
 * that is not editable can still get a default.
 */
package t3.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.FieldType;

/**
 * Which value types the document editors can edit, and the value a new or null field starts from.
 */
public class FieldRules {

    /**
     * OBJECT is not listed here, so plain objects stay editable and start as an empty Document.
     */
    private static final Set<FieldType> NOT_EDITABLE = EnumSet.of(FieldType.MIN_KEY, FieldType.MAX_KEY, FieldType.UNDEFINED,
            FieldType.UNKNOWN, FieldType.MIXED, FieldType.MULTIPLE, FieldType.COLLECTION, FieldType.DOCUMENT);

    /**
     * path is not consulted: only the type decides, and a null type counts as not editable.
     */
    public boolean isEditable(String path, FieldType type) {
        return type != null && !NOT_EDITABLE.contains(type);
    }

    public Object defaultValue(FieldType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case NUMBER: return 0.0;
            case NUMBER_INT: return 0;
            case NUMBER_LONG: return 0L;
            case NUMBER_DECIMAL: return Decimal128.parse("0");
            case BOOLEAN: return false;
            // DATE, OBJECT_ID and TIMESTAMP are built fresh on every call, so two calls give
            // different values.
            case DATE: return new Date();
            case OBJECT_ID: return new ObjectId();
            // The seconds come from integer division of milliseconds (2500 ms gives 2), and the
            // increment is 1.
            case TIMESTAMP: return new BsonTimestamp((int) (System.currentTimeMillis() / 1000), 1);
            case REGEX: return new BsonRegularExpression("");
            case CODE: return new Code("");
            case SYMBOL: return new Symbol("");
            case BINARY: return new Binary(new byte[0]);
            case OBJECT: return new Document();
            case ARRAY: return new ArrayList<>();
            // NULL is the only type that defaults to null itself; a null type and any type without
            // a case start as an empty string.
            case NULL: return null;
            default: return "";
        }
    }
}
