/*
 * Converts JDBC column values into BSON field values, with one method per kind of Java value a
 * column yields. forType picks the converter for a target field type. The base class keeps values
 * as they are, except bytes, decimals and JSON, which get BSON forms. The nested converters
 * override only the methods whose output changes, so anything they don't override keeps the base
 * behaviour.
 */
package t3.sqlnosql;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;

import com.google.gson.JsonElement;

import app.utils.document.FieldType;

/**
 * Converts a column's value to the BSON value of a field. The base keeps each value as its column
 * type gives it (Autodetect); the converters of the other field types override what they change.
 */
public class ValueConverter {

    public Object fromString(String string) {
        return string;
    }

    public Object fromBool(Boolean bool) {
        return bool;
    }

    public Object fromBytes(byte[] bytes) {
        return bytes == null ? null : new Binary(bytes);
    }

    public Object fromTimestamp(Date timestamp) {
        return timestamp;
    }

    public Object fromDouble(Double value) {
        return value;
    }

    public Object fromInt32(Integer value) {
        return value;
    }

    public Object fromInt64(Long value) {
        return value;
    }

    /** a JSON object as an embedded document, any other JSON value as the document's one value "v" */
    public Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Non-object JSON is wrapped as {"v": ...} because Document.parse accepts only a document;
        // for example [1,2] is parsed as {"v":[1,2]}, and the list under v is returned.
        return json.isJsonObject() ? Document.parse(json.toString()) : Document.parse("{\"v\":" + json + "}").get("v");
    }

    public Object fromDecimal(BigDecimal value) {
        return value == null ? null : new Decimal128(value);
    }

    /**
     * NUMBER, NUMBER_LONG and NUMBER_DECIMAL share NumberConverter, which keeps the type to choose
     * its output; UNDEFINED and any type not listed get the base converter, which keeps values as
     * they are.
     */
    public static ValueConverter forType(FieldType type) {
        switch (type) {
            case NUMBER_INT:
                return new IntegerConverter();
            case DATE:
                return new DateConverter();
            case BINARY:
                return new BinaryConverter();
            case STRING:
                return new TextConverter();
            case NUMBER:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                return new NumberConverter(type);
            default:
                return new ValueConverter();
        }
    }

    /** every value as text */
    static class TextConverter extends ValueConverter {
        @Override
        public Object fromBool(Boolean bool) {
            return String.valueOf(bool);
        }

        @Override
        public Object fromTimestamp(Date timestamp) {
            // Instant.toString gives ISO-8601 text in UTC, ending in Z.
            return timestamp.toInstant().toString();
        }

        @Override
        public Object fromDouble(Double value) {
            return String.valueOf(value);
        }

        @Override
        public Object fromInt32(Integer value) {
            return String.valueOf(value);
        }

        @Override
        public Object fromInt64(Long value) {
            return String.valueOf(value);
        }

        @Override
        public Object fromJson(JsonElement json) {
            return String.valueOf(json);
        }

        @Override
        public Object fromDecimal(BigDecimal value) {
            // toPlainString writes no exponent, so a value of 1E+3 becomes "1000".
            return value.toPlainString();
        }
    }

    /** numbers (and numeric text) as double, long or decimal */
    static class NumberConverter extends ValueConverter {
        private final FieldType type;

        NumberConverter(FieldType type) {
            this.type = type;
        }

        private Object number(BigDecimal value) {
            // The casts to Object stop the conditional operator from promoting the branches to
            // double, which would turn a long into a Double. longValueExact throws
            // ArithmeticException on a fraction or on a value outside the long range, so 2.5 fails
            // for NUMBER_LONG while 2.0 gives 2.
            return type == FieldType.NUMBER ? (Object) value.doubleValue() : type == FieldType.NUMBER_LONG ? (Object) value.longValueExact() : new Decimal128(value);
        }

        @Override
        public Object fromString(String string) {
            // Surrounding blanks are trimmed first; text that is not a number makes the BigDecimal
            // constructor throw NumberFormatException.
            return number(new BigDecimal(string.trim()));
        }

        @Override
        public Object fromBool(Boolean bool) {
            return number(bool ? BigDecimal.ONE : BigDecimal.ZERO);
        }

        @Override
        public Object fromDouble(Double value) {
            // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 instead of
            // becoming the double's binary expansion.
            return number(BigDecimal.valueOf(value));
        }

        @Override
        public Object fromInt32(Integer value) {
            return number(BigDecimal.valueOf(value));
        }

        @Override
        public Object fromInt64(Long value) {
            return number(BigDecimal.valueOf(value));
        }

        @Override
        public Object fromDecimal(BigDecimal value) {
            return number(value);
        }

        @Override
        public Object fromTimestamp(Date timestamp) {
            // A timestamp becomes its milliseconds since the epoch, in the chosen number type.
            return number(BigDecimal.valueOf(timestamp.getTime()));
        }
    }
}
