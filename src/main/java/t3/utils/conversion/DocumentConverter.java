package t3.utils.conversion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import app.utils.document.ArrayField;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * Converts between org.bson documents and the node tree: sub-documents become ArrayNodes, lists
 * become ArrayFields, and every other value a DocumentNode of its BSON type.
 */
public final class DocumentConverter {

    /**
     * The class holds only static methods, so no instance is ever made.
     */
    private DocumentConverter() {
    }

    /**
     * A document root with "_id" as its id field name.
     */
    public static Document2 fromDocument(Document document) {
        // The root has an empty name. Children are added in the order the document's entrySet
        // gives them, so the tree keeps the field order.
        Document2 doc = new Document2("", "_id");
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            doc.addChild(toNode(entry.getKey(), entry.getValue()));
        }
        return doc;
    }

    public static Document toDocument(Document2 document) {
        return convertObject(document);
    }

    public static DocumentNode toNode(String name, Object value) {
        // The Map test comes first, so a nested Document is turned into an ArrayNode. Keys go
        // through String.valueOf, so a null key becomes the name "null".
        if (value instanceof Map) {
            ArrayNode node = new ArrayNode(name);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                node.addChild(toNode(String.valueOf(entry.getKey()), entry.getValue()));
            }
            return node;
        } else if (value instanceof List) {
            ArrayField node = new ArrayField(name);
            for (Object element : (List<?>) value) {
                // Array elements get an empty name. A null element becomes a leaf of type NULL, by
                // way of typeOf.
                node.addChild(toNode("", element));
            }
            return node;
        }
        // This covers every value that is neither a Map nor a List, null included.
        return new DocumentNode(name, typeOf(value), value);
    }

    /**
     * The first matching test decides the type. CodeWithScope is a subclass of Code in the bson
     * library, so it must be tested before Code, or it would be reported as CODE. Examples: a
     * Short 5 gives NUMBER_INT, a Float gives NUMBER, a UUID gives BINARY, and a BigDecimal
     * matches no branch and gives UNKNOWN.
     */
    public static FieldType typeOf(Object value) {
        if (value == null) {
            return FieldType.NULL;
        } else if (value instanceof String) {
            return FieldType.STRING;
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return FieldType.NUMBER_INT;
        } else if (value instanceof Long) {
            return FieldType.NUMBER_LONG;
        } else if (value instanceof Double || value instanceof Float) {
            return FieldType.NUMBER;
        } else if (value instanceof Decimal128) {
            return FieldType.NUMBER_DECIMAL;
        } else if (value instanceof Boolean) {
            return FieldType.BOOLEAN;
        } else if (value instanceof Date) {
            return FieldType.DATE;
        } else if (value instanceof ObjectId) {
            return FieldType.OBJECT_ID;
        } else if (value instanceof BsonTimestamp) {
            return FieldType.TIMESTAMP;
        } else if (value instanceof Binary || value instanceof byte[] || value instanceof UUID) {
            return FieldType.BINARY;
        } else if (value instanceof Pattern || value instanceof BsonRegularExpression) {
            return FieldType.REGEX;
        } else if (value instanceof CodeWithScope) {
            return FieldType.CODE_WITH_SCOPE;
        } else if (value instanceof Code) {
            return FieldType.CODE;
        } else if (value instanceof Symbol) {
            return FieldType.SYMBOL;
        } else if (value instanceof MinKey) {
            return FieldType.MIN_KEY;
        } else if (value instanceof MaxKey) {
            return FieldType.MAX_KEY;
        } else if (value instanceof DBRef) {
            return FieldType.DBREF;
        } else if (value instanceof BsonUndefined) {
            return FieldType.UNDEFINED;
        } else if (value instanceof Map) {
            return FieldType.OBJECT;
        } else if (value instanceof List) {
            return FieldType.ARRAY;
        }
        return FieldType.UNKNOWN;
    }

    public static Document convertObject(ArrayNode node) {
        Document document = new Document();
        for (DocumentNode child : node.getChildren()) {
            // Children are appended by name. If two children share a name, the later value
            // replaces the earlier one but keeps the earlier key's position.
            document.append(child.getName(), convertValue(child));
        }
        return document;
    }

    public static List<Object> convertArray(ArrayField node) {
        List<Object> list = new ArrayList<>();
        for (DocumentNode child : node.getChildList()) {
            // A null slot stays null in the list, so the positions of the later elements do not
            // shift.
            list.add(child == null ? null : convertValue(child));
        }
        return list;
    }

    public static Object convertValue(DocumentNode node) {
        if (node instanceof ArrayNode) {
            return convertObject((ArrayNode) node);
        } else if (node instanceof ArrayField) {
            return convertArray((ArrayField) node);
        }
        // A leaf's value is returned as stored, so converting a tree and then converting it back
        // gives the same value objects.
        return node.getValue();
    }
}
