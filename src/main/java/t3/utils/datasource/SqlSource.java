/*
 * Serves an export from a SQL table. setMessageListener checks the mapped field names, takes a
 * connection from the provider when there is one, and runs one query over the listed columns with
 * the sort field as alias and the batch size as limit. The result is kept in an SqlResultCursor,
 * and the total size is read from it, so getTotalSize throws IllegalStateException before the
 * query has run. close closes the result and returns a provider connection.
 */
package t3.utils.datasource;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;

import t3.sqlnosql.ColumnSelection;
import t3.sqlnosql.SqlMapper;
import t3.sqlnosql.SqlNames;
import t3.sqlnosql.SqlResultCursor;
import t3.sqlnosql.keys.SqlConnection;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.connection.SqlConnectionProvider;
import t3.sqlnosql.mapping.SqlDocumentMapper;
import t3.sqlnosql.mapping.SqlFieldMapper;
import t3.sqlnosql.query.QueryBuilder;
import t3.sqlnosql.statement.SqlStatementBuilder;
import t3.utils.connman.ConnectionUnavailableException;
import t3.utils.doctransfer.ExportException;
import app.utils.document.DocumentFieldWriter;
import app.utils.document.InvalidFieldNameException;

public class SqlSource implements ExportSource {

    private final SqlConnectionProvider connectionProvider;
    /**
     * Either passed in directly or acquired from the provider in setMessageListener, hence not
     * final.
     */
    private SqlConnection connection;

    private final String database;
    private final String table;
    private final String sortField;
    private final List fieldList;
    private final SqlMapper mapper;

    /**
     * -1 from the constructors without a batch size; it is passed unchanged as the query limit.
     */
    private final int batchSize;

    /**
     * Null until setMessageListener runs the query; close and getTotalSize both check for that.
     */
    SqlResultCursor cursor;

    public SqlSource(SqlConnection connection, String database, String table, String sortField, List fieldList, SqlMapper mapper) {
        this(null, connection, database, table, sortField, fieldList, mapper, -1);
    }

    public SqlSource(SqlConnection connection, String database, String table, String sortField, List fieldList, SqlMapper mapper, int batchSize) {
        this(null, connection, database, table, sortField, fieldList, mapper, batchSize);
    }

    public SqlSource(SqlConnectionProvider connectionProvider, String database, String table, String sortField, List fieldList, SqlMapper mapper) {
        this(connectionProvider, null, database, table, sortField, fieldList, mapper, -1);
    }

    public SqlSource(SqlConnectionProvider connectionProvider, String database, String table, String sortField, List fieldList, SqlMapper mapper, int batchSize) {
        this(connectionProvider, null, database, table, sortField, fieldList, mapper, batchSize);
    }

    private SqlSource(SqlConnectionProvider connectionProvider, SqlConnection connection, String database, String table, String sortField, List
            fieldList, SqlMapper mapper, int batchSize) {
        // Exactly one of provider or connection may be given; passing both or neither throws
        // IllegalArgumentException.
        Validate.isTrue(connectionProvider != null ^ connection != null, "Exactly one of the parameters 'sqlConnectionProvider' and 'sqlConnection' must be non-null (the other must be null)");
        this.connectionProvider = connectionProvider;
        this.connection = connection;
        this.database = database;
        this.table = table;
        this.sortField = sortField;
        this.fieldList = fieldList;
        this.mapper = mapper;
        this.batchSize = batchSize;
    }

    @Override
    public void setMessageListener(Consumer consumer) {
        // Names are checked before a connection is acquired, so an invalid field name fails
        // without taking one from the provider.
        prepareFields();

        if (connectionProvider != null) {
            try {
                // Interruption and unavailability are both rethrown as ExportException.
                connection = connectionProvider.acquire();
            } catch (InterruptedException e) {
                throw new ExportException(e);
            } catch (ConnectionUnavailableException e) {
                throw new ExportException(e);
            }
        }

        SqlStatementBuilder statementBuilder = connection.createStatementBuilder();
        statementBuilder.setTarget(database, table);

        // Each field is mapped to its column with SqlFieldMapper.toColumn, keeping list order.
        List columns = (List) fieldList.stream().map(SqlFieldMapper::toColumn).collect(Collectors
                .toList());
        // This progress message is the only thing the consumer receives.
        consumer.accept("Performing SQL query...");
        ColumnSelection selection = statementBuilder.build(
                QueryBuilder.ofColumns(columns)
                .withAlias(sortField)
                .withLimit(batchSize)
        );
        // No query parameters are bound; the result goes to the cursor together with the dialect,
        // mapper and field list.
        cursor = new SqlResultCursor(connection.getDialect(), connection.executeQuery(selection, Collections.emptyList()), mapper, fieldList);
    }

    /**
     * Maps each field to its document field name and lets DocumentFieldWriter check them, which
     * can fail with InvalidFieldNameException.
     */
    private void prepareFields() throws InvalidFieldNameException {
        List columns = (List) fieldList.stream().map(SqlDocumentMapper::toFieldName).collect(Collectors.toList());
        new DocumentFieldWriter(mapper).checkFieldNames(columns);
    }

    @Override
    public void close() throws Exception {
        // The result is closed before the connection goes back to the provider.
        if (cursor != null) {
            cursor.close();
        }
        // Only a provider connection that was actually acquired is released; a connection passed
        // to the constructor is left open.
        if (connectionProvider != null && connection != null) {
            connectionProvider.release();
        }
    }

    @Override
    public long getTotalSize() {
        if (cursor == null) {
            throw new IllegalStateException("Query has not been made yet");
        }
        return cursor.getRowCount();
    }

    @Override
    public String getDisplayString() {
        // Produces "<qualified table>.<sortField> @ <connection details>", taking the details from
        // the provider when there is one.
        return String.format("%s.%s @ %s", SqlNames.qualifiedName(database, table), sortField, getConnectionDetails().toDisplayString(true));
    }

    /**
     * Preferring the provider lets this work before any connection has been acquired.
     */
    private SqlConnectionInfo getConnectionDetails() {
        if (connectionProvider != null) {
            return connectionProvider.getConnectionInfo();
        }
        return connection.getConnectionInfo();
    }

    @Override
    public DocumentCursor createCursor() {
        return new WrappedCursor(this);
    }

}
