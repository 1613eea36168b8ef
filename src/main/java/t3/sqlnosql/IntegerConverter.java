/*
 * Converts column values to Java ints, narrowing wider numbers and using 0 for null booleans and
 * empty strings. Timestamps become epoch milliseconds as a long.
 */
package t3.sqlnosql;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class IntegerConverter extends ValueConverter {
    @Override
    public Object fromTimestamp(Date timestamp) {
        return timestamp != null ? timestamp.getTime() : 0L;
    }

    @Override
    public Object fromInt32(Integer integer) {
        return integer;
    }

    @Override
    public Object fromInt64(Long longValue) {
        // intValue keeps the low 32 bits, so out-of-range values wrap; 4294967297L becomes 1.
        return longValue.intValue();
    }

    @Override
    public Object fromBool(Boolean boleen) {
        return boleen != null && boleen ? 1 : 0;
    }

    @Override
    public Object fromDouble(Double double1) {
        // Truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        return double1.intValue();
    }

    @Override
    public Object fromString(String string) {
        if (Strings.isNullOrEmpty(string)) {
            return 0;
        } else {
            try {
                return Integer.parseInt(string);
            } catch (Exception ex) {
                // Text that is not an int, such as "12.5", falls back to the base converter's
                // handling.
                return super.fromString(string);
            }
        }
    }

    @Override
    public Object fromDecimal(BigDecimal dec) {
        return dec.intValue();
    }
}
