package t3.utils.format;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.DocumentNode;

/**
 * Renders the value of a node as the text that the document views show, in the shell's notation
 * (ObjectId("..."), ISODate("..."), NumberLong(...)); strings are shown as they are.
 */
public class IdFormatter {

    public String format(DocumentNode node) {
        if (node == null) {
            return "";
        }
        Object value = node.getValue();
        switch (node.getType()) {
            case ARRAY:
            case OBJECT:
            case DOCUMENT:
                return node.toString();
            default:
                return formatValue(value);
        }
    }

    /**
     * Strings and symbols as they are, dates in ISO-8601 (UTC), other values as format shows them.
     */
    public String formatString(DocumentNode node) {
        Object value = node.getValue();
        if (value instanceof Date) {
            return ((Date) value).toInstant().toString();
        }
        return value instanceof String || value instanceof org.bson.types.Symbol ? value.toString() : format(node);
    }

    /** the formatter of whole documents, as JSON in the shell's notation */
    public t3.utils.format.json.text.JsonFormatter withDefaults() {
        return new t3.utils.format.json.text.JsonFormatter();
    }

    public String formatDefault(DocumentNode node) {
        return format(node);
    }

    public String formatValue(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof ObjectId) {
            return "ObjectId(\"" + ((ObjectId) value).toHexString() + "\")";
        } else if (value instanceof Date) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return "ISODate(\"" + format.format((Date) value) + "\")";
        } else if (value instanceof Long) {
            return "NumberLong(" + value + ")";
        } else if (value instanceof Decimal128) {
            return "NumberDecimal(\"" + value + "\")";
        } else if (value instanceof Binary) {
            Binary binary = (Binary) value;
            return "BinData(" + binary.getType() + ", \"" + Base64.getEncoder().encodeToString(binary.getData()) + "\")";
        } else if (value instanceof byte[]) {
            return "BinData(0, \"" + Base64.getEncoder().encodeToString((byte[]) value) + "\")";
        } else if (value instanceof Pattern) {
            return "/" + ((Pattern) value).pattern() + "/";
        } else if (value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) value;
            return "Timestamp(" + ts.getTime() + ", " + ts.getInc() + ")";
        }
        return value.toString();
    }
}
