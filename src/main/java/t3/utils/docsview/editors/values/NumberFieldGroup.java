/*
 * Number field group that maps the shell's wrapper notations and plain numerals onto Java number
 * objects. It formats Long and Decimal128 back in wrapper notation so that a reparse keeps their
 * type. resolveType maps the class of a parsed object to its FieldType.
 */
package t3.utils.docsview.editors.values;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

import app.utils.document.FieldType;

/**
 * A number: whole numbers become Int32, or Int64 when they don't fit; others Double.
 * NumberLong(...), NumberInt(...) and NumberDecimal("...") choose the type.
 */
public class NumberFieldGroup extends FieldGroup {

    @Override
    protected Object parseValue(String input) {
        String text = input;
        if (text.startsWith("NumberDecimal(") && text.endsWith(")")) {
            // 14, 11 and 10 are the lengths of the three wrapper prefixes; strip removes the
            // prefix, the closing parenthesis and any quotes.
            return new Decimal128(new BigDecimal(strip(text, 14)));
        }
        if (text.startsWith("NumberLong(") && text.endsWith(")")) {
            return Long.parseLong(strip(text, 11));
        }
        if (text.startsWith("NumberInt(") && text.endsWith(")")) {
            return Integer.parseInt(strip(text, 10));
        }
        if (text.matches("[-+]?\\d+")) {
            long value = Long.parseLong(text);
            // For example, 42 survives the int cast and becomes Integer 42, while 3000000000
            // changes under the cast and stays Long. Digits beyond the long range throw and are
            // reported as invalid.
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        // Everything else, such as 1.5 or 1e3, is parsed as a Double; text that is not a number
        // throws and is reported by FieldGroup.
        return Double.parseDouble(text);
    }

    private static String strip(String text, int prefix) {
        return text.substring(prefix, text.length() - 1).replace("\"", "").trim();
    }

    @Override
    public String format(Object value) {
        if (value instanceof Long) {
            return "NumberLong(" + value + ")";
        }
        if (value instanceof Decimal128) {
            return "NumberDecimal(\"" + value + "\")";
        }
        return super.format(value);
    }

    /**
     * The number type of the value; type when the value is no number.
     */
    public static FieldType resolveType(Object value, FieldType type) {
        if (value instanceof Integer) {
            return FieldType.NUMBER_INT;
        } else if (value instanceof Long) {
            return FieldType.NUMBER_LONG;
        } else if (value instanceof Double) {
            return FieldType.NUMBER;
        } else if (value instanceof Decimal128) {
            return FieldType.NUMBER_DECIMAL;
        }
        return type;
    }
}
