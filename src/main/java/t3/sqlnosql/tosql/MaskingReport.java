/*
 * Pairs a query parameter with a column type, and bind sets the parameter on a prepared statement
 * with the JDBC setter matching that type, converting the value as needed. SqlConnection's prepare
 * calls bind for each such parameter.
 */
package t3.sqlnosql.tosql;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * A query parameter with the type its column has, so that the key values of one table bind to the
 * columns of another (e.g. an INT key to a BIGINT column).
 */
public class MaskingReport {

    private final SqlType type;
    private final Object value;

    public MaskingReport(SqlType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public void bind(PreparedStatement statement, int index) throws SQLException {
        if (value == null) {
            // A null value binds through setObject whatever the type.
            statement.setObject(index, null);
            return;
        }
        switch (type) {
            case INT32:
                statement.setInt(index, ((Number) value).intValue());
                break;
            case INT64:
                statement.setLong(index, ((Number) value).longValue());
                break;
            case DOUBLE:
                statement.setDouble(index, ((Number) value).doubleValue());
                break;
            case DECIMAL:
                // Going through toString keeps a Double such as 0.1 as written instead of its
                // binary expansion.
                statement.setBigDecimal(index, new BigDecimal(value.toString()));
                break;
            case TEXT:
                statement.setString(index, value.toString());
                break;
            case TIMESTAMP:
                // A Date binds by its milliseconds and a LocalDateTime by its fields. Any other
                // value is parsed from its text, which Timestamp.valueOf accepts only in the form
                // yyyy-mm-dd hh:mm:ss[.f...].
                statement.setTimestamp(index, value instanceof Date ? new Timestamp(((Date) value).getTime())
                        : value instanceof LocalDateTime ? Timestamp.valueOf((LocalDateTime) value)
                        : Timestamp.valueOf(value.toString()));
                break;
            default:
                statement.setObject(index, value);
        }
    }
}
