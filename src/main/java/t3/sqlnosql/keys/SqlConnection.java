package t3.sqlnosql.keys;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import t3.sqlnosql.ColumnSelection;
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
            try (PreparedStatement counting = prepare("SELECT COUNT(*) FROM (" + sql + ") counted", params);
                 ResultSet result = counting.executeQuery()) {
                result.next();
                count = result.getLong(1);
            }
            connection.setAutoCommit(false);
            PreparedStatement statement = prepare(sql, params);
            statement.setFetchSize(5000);
            return new ResultCursor(statement, statement.executeQuery(), count);
        } catch (SQLException e) {
            throw new IllegalStateException("SQL query failed: " + sql + "\n" + e.getMessage(), e);
        }
    }

    private PreparedStatement prepare(String sql, List<?> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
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
