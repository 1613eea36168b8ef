/*
 * Holds one row that read takes from the current position of a JDBC result, using column
 * descriptions that columnsOf builds once. Column names come from the cells themselves, so lookups
 * need no separate layout.
 */
package t3.sqlnosql.schema;

/**
 * A fetched row whose cells are also found by column name.
 */
public class ResultRow implements ResultLayout {

    private final ResultValue[] values;

    public ResultRow(ResultValue[] values) {
        this.values = values;
    }

    @Override
    public ResultValue[] getValues() {
        return values;
    }

    @Override
    public String columnName(int index) {
        return values[index].getColumn().getName();
    }

    /** the columns of a result, from its metadata */
    public static ColumnSchema[] columnsOf(java.sql.ResultSetMetaData meta) throws java.sql.SQLException {
        // JDBC numbers columns from 1, hence i + 1; the label includes any AS alias, so the row
        // answers to that name.
        ColumnSchema[] columns = new ColumnSchema[meta.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ColumnSchema(meta.getColumnLabel(i + 1), SqlType2.fromJdbc(meta.getColumnType(i + 1)), meta.getColumnTypeName(i + 1), meta.getScale(i + 1));
        }
        return columns;
    }

    /** the current row of a result */
    public static ResultRow read(java.sql.ResultSet rows, ColumnSchema[] columns) throws java.sql.SQLException {
        ResultValue[] values = new ResultValue[columns.length];
        for (int i = 0; i < values.length; i++) {
            // wasNull refers to the last value read, so it must follow getObject for the same
            // column.
            Object value = rows.getObject(i + 1);
            values[i] = new ResultValue(columns[i], value, rows.wasNull());
        }
        return new ResultRow(values);
    }

    /** the cell of the column, or null when the row has no such column */
    public ColumnValue getCell(String column) {
        // The match is linear and case-sensitive, and with duplicate labels the first column wins.
        for (ResultValue value : values) {
            if (value.getColumn().getName().equals(column)) {
                return value;
            }
        }
        return null;
    }
}
