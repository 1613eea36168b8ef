/*
 * Reads a ResultCursor row by row and hands each row to a RecordMapper, built from the
 * connection's InstantExtractor, as a ResultLayout together with the SqlMapper handlers and the
 * field mappers. Callers check hasNext before each nextDocument. hasNext advances the result set
 * once and caches the answer in hasRow, and nextDocument clears that answer so the following
 * hasNext moves on. Column descriptions are read from the result's metadata on the first row and
 * reused, and close releases the cursor's statement.
 */
package t3.sqlnosql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import app.utils.document.Document2;
import t3.sqlnosql.keys.InstantExtractor;
import t3.sqlnosql.keys.ResultCursor;
import t3.sqlnosql.schema.ColumnSchema;
import t3.sqlnosql.schema.ResultLayout;
import t3.sqlnosql.schema.ResultValue;
import t3.sqlnosql.schema.SqlType2;
import t3.utils.doctransfer.ExportException;

/**
 * Turns the rows of a query into documents, one per row, through the column mappers.
 */
public class SqlResultCursor {

    private final ResultCursor cursor;
    private final SqlMapper mapper;
    private final List fieldMappers;
    private final RecordMapper records;
    private ColumnSchema[] columns;
    /**
     * Null means the result set has not been advanced since the last row was taken; true or false
     * is the answer of that advance, so repeated hasNext calls do not skip rows.
     */
    private Boolean hasRow;

    public SqlResultCursor(InstantExtractor dialect, ResultCursor cursor, SqlMapper mapper, List fieldMappers) {
        this.cursor = cursor;
        this.mapper = mapper;
        this.fieldMappers = fieldMappers;
        this.records = new RecordMapper(dialect);
    }

    public boolean hasNext() {
        try {
            if (hasRow == null) {
                hasRow = cursor.getRows().next();
            }
            return hasRow;
        } catch (SQLException e) {
            throw new ExportException("Could not read the next row: " + e.getMessage(), e);
        }
    }

    public Document2 nextDocument() {
        if (!hasNext()) {
            throw new IllegalStateException("no more rows");
        }
        // Cleared before the row is read, so the next hasNext advances to the following row even
        // if this row fails to convert.
        hasRow = null;
        try {
            ResultSet rows = cursor.getRows();
            if (columns == null) {
                ResultSetMetaData meta = rows.getMetaData();
                columns = new ColumnSchema[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = new ColumnSchema(meta.getColumnLabel(i + 1), SqlType2.fromJdbc(meta.getColumnType(i + 1)),
                            meta.getColumnTypeName(i + 1), meta.getScale(i + 1));
                }
            }
            ResultValue[] values = new ResultValue[columns.length];
            for (int i = 0; i < values.length; i++) {
                Object value = rows.getObject(i + 1);
                values[i] = new ResultValue(columns[i], value, rows.wasNull());
            }
            return records.toDocument(new ResultLayout() {
                @Override
                public ResultValue[] getValues() {
                    return values;
                }

                @Override
                public String columnName(int index) {
                    return columns[index].getName();
                }
            }, mapper, fieldMappers);
        } catch (SQLException e) {
            throw new ExportException("Could not read the row: " + e.getMessage(), e);
        }
    }

    public long getRowCount() {
        return cursor.getRowCount();
    }

    public void close() {
        cursor.close();
    }
}
