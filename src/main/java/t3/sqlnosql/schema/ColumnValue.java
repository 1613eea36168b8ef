/*
 * Exposes only a cell's value, as a fetched row's getCell returns it.
 */
package t3.sqlnosql.schema;

/**
 * The value of one cell of a fetched row.
 */
public interface ColumnValue {

    Object getValue();
}
