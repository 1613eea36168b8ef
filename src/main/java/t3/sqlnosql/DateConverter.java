/*
 * Converts column values into java.util.Date, reading integers as epoch milliseconds and passing
 * timestamps through unchanged.
 */
package t3.sqlnosql;

import java.util.Date;

class DateConverter extends ValueConverter {
    @Override
    public Object fromTimestamp(Date timestamp) {
        return timestamp;
    }

    @Override
    public Object fromInt32(Integer integer) {
        // The int widens to long milliseconds, so 1000 becomes one second past the epoch.
        return this.fromTimestamp(new Date(integer));
    }

    @Override
    public Object fromInt64(Long longValue) {
        return this.fromTimestamp(new Date(longValue));
    }

    @Override
    public Object fromString(String string) {
        return super.fromString(string);
    }
}
