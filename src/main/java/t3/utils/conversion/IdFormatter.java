/*
 * Converts a single value to a chosen target field type. convert switches on the target type. Text
 * targets are read through asText and numeric targets through toNumber, while BOOLEAN, DATE and
 * OBJECT_ID inspect the value's class directly. The source type matters only as it is passed on to
 * the DATE step that TIMESTAMP reuses. Any runtime exception thrown during a conversion is caught
 * and turned into null, the same result as a value that cannot be converted. isConvertible is a
 * separate lookup against the CONVERTIBLE set, and convert does not consult it.
 */
package t3.utils.conversion;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.FieldType;

/**
 * Converts a value from one field type to another. A value that cannot be converted gives null.
 */
public class IdFormatter {

    /**
     * Types whose values can be read for a conversion; the others (binary, keys, code with scope,
     * references, null, undefined) have no meaningful conversion.
     */
    private static final Set<FieldType> CONVERTIBLE = EnumSet.of(FieldType.STRING, FieldType.NUMBER,
            FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN,
            FieldType.DATE, FieldType.TIMESTAMP, FieldType.OBJECT_ID, FieldType.CODE, FieldType.SYMBOL,
            FieldType.REGEX, FieldType.OBJECT, FieldType.ARRAY);

    /**
     * This only checks membership in CONVERTIBLE, and convert does not call it.
     */
    public static boolean isConvertible(FieldType type) {
        return CONVERTIBLE.contains(type);
    }

    /**
     * A null value gives null for every target type.
     */
    public Object convert(FieldType from, Object value, FieldType to) {
        if (value == null) {
            return null;
        }
        try {
            switch (to) {
                case STRING:
                    return asText(value);
                case NUMBER_INT:
                    // Narrowing truncates or wraps. For example, the string "3.9" becomes
                    // BigDecimal 3.9, whose intValue is 3.
                    return toNumber(value) == null ? null : toNumber(value).intValue();
                case NUMBER_LONG:
                    return toNumber(value) == null ? null : toNumber(value).longValue();
                case NUMBER:
                    return toNumber(value) == null ? null : toNumber(value).doubleValue();
                case NUMBER_DECIMAL:
                    // The number goes through its string form. A Double 0.1 gives "0.1" and so a
                    // Decimal128 of 0.1. A NaN double gives "NaN", which BigDecimal rejects, so
                    // the result is null.
                    return toNumber(value) == null ? null : new Decimal128(new BigDecimal(toNumber(value).toString()));
                case BOOLEAN:
                    if (value instanceof Boolean) {
                        return value;
                    } else if (value instanceof Number) {
                        // Any nonzero number is true, so 0.5 gives true. Strings other than "true"
                        // or "false" (in any case) give null; "yes" gives null, for example.
                        return ((Number) value).doubleValue() != 0;
                    } else if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
                        return Boolean.parseBoolean((String) value);
                    }
                    return null;
                case DATE:
                    if (value instanceof Date) {
                        return value;
                    } else if (value instanceof BsonTimestamp) {
                        // BsonTimestamp holds seconds, so it is scaled to milliseconds. A plain
                        // Number is read as milliseconds since the epoch. A String must be an
                        // ISO-8601 instant, the form asText writes for a Date; anything else
                        // throws and so gives null.
                        return new Date(((BsonTimestamp) value).getTime() * 1000L);
                    } else if (value instanceof ObjectId) {
                        return ((ObjectId) value).getDate();
                    } else if (value instanceof Number) {
                        return new Date(((Number) value).longValue());
                    } else if (value instanceof String) {
                        return Date.from(Instant.parse((String) value));
                    }
                    return null;
                case TIMESTAMP:
                    Object date = convert(from, value, FieldType.DATE);
                    // This reuses the DATE branch and then keeps whole seconds with an increment
                    // of 0. For example, 1500 ms becomes second 1.
                    return date == null ? null : new BsonTimestamp((int) (((Date) date).getTime() / 1000L), 0);
                case OBJECT_ID:
                    if (value instanceof ObjectId) {
                        return value;
                    }
                    // Only strings that ObjectId.isValid accepts are converted; any other value
                    // gives null instead of throwing.
                    return value instanceof String && ObjectId.isValid((String) value) ? new ObjectId((String) value) : null;
                case CODE:
                    // CODE and SYMBOL accept any value, because asText has a fallback through
                    // toString.
                    return new Code(asText(value));
                case SYMBOL:
                    return new Symbol(asText(value));
                case REGEX:
                    // A pattern that does not compile throws PatternSyntaxException, which the
                    // catch turns into null.
                    return value instanceof Pattern ? value : Pattern.compile(asText(value));
                case NULL:
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A List is wrapped in a Document under the key "a" and serialized, and then the wrapper is
     * stripped. For example, [1, 2] gives {"a": [1, 2]} and then "[1, 2]". A Date is written as an
     * ISO instant, which the DATE branch can parse back.
     */
    private static String asText(Object value) {
        if (value instanceof Document) {
            return ((Document) value).toJson();
        } else if (value instanceof List) {
            return new Document("a", value).toJson().replaceFirst("^\\{\\s*\"a\"\\s*:\\s*", "").replaceFirst("}$", "").trim();
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        } else if (value instanceof Code) {
            return ((Code) value).getCode();
        } else if (value instanceof Symbol) {
            return ((Symbol) value).getSymbol();
        } else if (value instanceof Pattern) {
            return ((Pattern) value).pattern();
        } else if (value instanceof Date) {
            return ((Date) value).toInstant().toString();
        }
        return value.toString();
    }

    /**
     * Returns null for types with no numeric reading, such as ObjectId, which is why the callers
     * test for null. Booleans give 1 or 0 and Dates their milliseconds. Strings are trimmed and
     * parsed as BigDecimal, so " 42 " gives 42, while non-numeric text throws and becomes null in
     * convert.
     */
    private static Number toNumber(Object value) {
        if (value instanceof Decimal128) {
            return ((Decimal128) value).bigDecimalValue();
        } else if (value instanceof Number) {
            return (Number) value;
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof String) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }
}
