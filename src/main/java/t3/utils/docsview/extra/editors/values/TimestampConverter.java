/*
 * Timestamp field group that accepts seconds and increment with or without the Timestamp(...)
 * wrapper, and formats in wrapper form so that its output reparses.
 */
package t3.utils.docsview.extra.editors.values;

import org.bson.BsonTimestamp;

import t3.utils.docsview.editors.values.FieldGroup;

/**
 * A BSON timestamp as Timestamp(seconds, increment).
 */
public class TimestampConverter extends FieldGroup {

    @Override
    protected Object parseValue(String input) {
        String text = input;
        if (text.startsWith("Timestamp(") && text.endsWith(")")) {
            text = text.substring(10, text.length() - 1);
        }
        // For example, Timestamp(1700, 3) gives the parts 1700 and 3. A count other than two
        // returns null and a non-integer part throws; both are reported as invalid.
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        return new BsonTimestamp(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    @Override
    public String format(Object value) {
        if (value instanceof BsonTimestamp) {
            BsonTimestamp timestamp = (BsonTimestamp) value;
            return "Timestamp(" + timestamp.getTime() + ", " + timestamp.getInc() + ")";
        }
        return super.format(value);
    }
}
