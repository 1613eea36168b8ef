/*
 * Owns the statement behind a result set, the rows it returns and a row count fixed at creation,
 * which is -2 when unknown. close closes the statement, which under JDBC also closes its result
 * set, and logs a failure rather than throwing it.
 */
package t3.sqlnosql.keys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The rows of a running query, with the number of rows it gives.
 */
public class ResultCursor implements AutoCloseable {

    private final Statement statement;
    private final ResultSet rows;
    private final long rowCount;

    ResultCursor(Statement statement, ResultSet rows, long rowCount) {
        this.statement = statement;
        this.rows = rows;
        this.rowCount = rowCount;
    }

    public ResultSet getRows() {
        return rows;
    }

    public long getRowCount() {
        return rowCount;
    }

    @Override
    public void close() {
        try {
            statement.close();
        } catch (SQLException e) {
            org.pmw.tinylog.Logger.debug(e);
        }
    }
}
