/*
 * Wraps one JDBC connection and runs statements on it. executeQuery and openCursor switch off
 * autocommit and return a ResultCursor that keeps its statement open until the caller closes it.
 * queryRows reads every row into a list and closes its statement itself. Query failures become
 * IllegalStateException with the SQL text. A failed open becomes ConnectionUnavailableException
 * naming the user and URL, not the password.
 */
package t3.sqlnosql.keys;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import t3.sqlnosql.ColumnSelection;
import t3.sqlnosql.SqlStatement;
import t3.sqlnosql.schema.ColumnSchema;
import t3.sqlnosql.schema.ResultRow;
import t3.sqlnosql.tosql.MaskingReport;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.statement.SqlStatementBuilder;
import t3.utils.connman.ConnectionUnavailableException;

/**
 * A JDBC connection to a SQL database (MariaDB, PostgreSQL, ...), with the dialect its statements
 * and values take.
 */
public class SqlConnection implements AutoCloseable {

    private final Connection connection;
    private final SqlConnectionInfo info;
    /**
     * One extractor per connection, handed through getDialect to the code that reads its results.
     */
    private final InstantExtractor dialect = new InstantExtractor();

    private SqlConnection(Connection connection, SqlConnectionInfo info) {
        this.connection = connection;
        this.info = info;
    }

    public static SqlConnection open(SqlConnectionInfo info, String password) throws ConnectionUnavailableException {
        try {
            return new SqlConnection(DriverManager.getConnection(info.getUrl(), info.getUser(), password), info);
        } catch (SQLException e) {
            throw new ConnectionUnavailableException("Cannot connect to " + info.toDisplayString(true) + ": " + e.getMessage(), e);
        }
    }

    public Connection getJdbcConnection() {
        return connection;
    }

    public SqlStatementBuilder createStatementBuilder() {
        try {
            // Drivers report a space when they do not support quoting identifiers, and the builder
            // treats a blank quote as none.
            return new SqlStatementBuilder(connection.getMetaData().getIdentifierQuoteString());
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public InstantExtractor getDialect() {
        return dialect;
    }

    /**
     * Counts the rows of the selection, then runs it with the parameters; the rows are fetched in
     * batches (PostgreSQL streams them only outside autocommit).
     */
    public ResultCursor executeQuery(ColumnSelection selection, List<?> params) {
        String sql = selection.toSqlString();
        try {
            long count;
            // The query becomes a derived table with the alias counted, since some databases
            // require an alias there, and the same parameters are bound again for it. The count is
            // taken before the rows are read, so it reflects the data at that moment.
            try (PreparedStatement counting = prepare("SELECT COUNT(*) FROM (" + sql + ") counted", params);
                 ResultSet result = counting.executeQuery()) {
                result.next();
                count = result.getLong(1);
            }
            // Autocommit is switched off, and left off, before the statement runs. This lets
            // drivers that stream only inside a transaction honour the fetch size of 5000 rows per
            // round trip.
            connection.setAutoCommit(false);
            PreparedStatement statement = prepare(sql, params);
            statement.setFetchSize(5000);
            // The statement is not closed here because the returned cursor owns it.
            return new ResultCursor(statement, statement.executeQuery(), count);
        } catch (SQLException e) {
            throw new IllegalStateException("SQL query failed: " + sql + "\n" + e.getMessage(), e);
        }
    }

    /** the rows of a statement with its parameters, all read at once */
    public List<ResultRow> queryRows(SqlStatement statement, List<?> params) {
        String sql = statement.getQuery().toSqlString();
        try (PreparedStatement prepared = prepare(sql, params); ResultSet rows = prepared.executeQuery()) {
            // Column descriptions are read once from the metadata and shared by every row.
            ColumnSchema[] columns = ResultRow.columnsOf(rows.getMetaData());
            List<ResultRow> result = new ArrayList<>();
            while (rows.next()) {
                result.add(ResultRow.read(rows, columns));
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("SQL query failed: " + sql + "\n" + e.getMessage(), e);
        }
    }

    /** the rows of a query as they are fetched, in batches of the fetch size; their count is not known (-2) */
    public ResultCursor openCursor(String sql, int fetchSize) {
        try {
            connection.setAutoCommit(false);
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setFetchSize(fetchSize);
            // -2 marks the row count as unknown, since no count query runs here; this SQL takes no
            // parameters.
            return new ResultCursor(statement, statement.executeQuery(), -2);
        } catch (SQLException e) {
            throw new IllegalStateException("SQL query failed: " + sql + "\n" + e.getMessage(), e);
        }
    }

    private PreparedStatement prepare(String sql, List<?> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            // Parameters are bound 1-based in list order. A MaskingReport binds with the setter of
            // its column type, and anything else goes through setObject. An empty list binds
            // nothing.
            if (params.get(i) instanceof MaskingReport) {
                ((MaskingReport) params.get(i)).bind(statement, i + 1);
            } else {
                statement.setObject(i + 1, params.get(i));
            }
        }
        return statement;
    }

    public SqlConnectionInfo getConnectionInfo() {
        return info;
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            org.pmw.tinylog.Logger.debug(e);
        }
    }
}
