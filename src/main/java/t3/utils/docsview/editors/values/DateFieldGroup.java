/*
 * Date field group that parses offset date-times into java.util.Date and formats Dates back in UTC
 * with millisecond precision.
 */
package t3.utils.docsview.editors.values;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * An ISO-8601 date and time in UTC (2024-05-01T10:00:00.000Z), also inside ISODate("...").
 */
public class DateFieldGroup extends FieldGroup {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    @Override
    protected Object parseValue(String input) {
        String text = input;
        if (text.startsWith("ISODate(") && text.endsWith(")")) {
            // 8 is the length of ISODate(; quotes are removed so that the argument reaches the
            // parser bare.
            text = text.substring(8, text.length() - 1).replace("\"", "").trim();
        }
        // OffsetDateTime needs an offset, so text without one throws, and FieldGroup turns that
        // into an error message.
        return Date.from(OffsetDateTime.parse(text).toInstant());
    }

    @Override
    public String format(Object value) {
        return value instanceof Date ? FORMAT.format(Instant.ofEpochMilli(((Date) value).getTime())) : super.format(value);
    }
}
