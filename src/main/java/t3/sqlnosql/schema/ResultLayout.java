/*
 * Gives a row's cells and the column name at each zero-based position.
 */
package t3.sqlnosql.schema;

/**
 * One fetched row: its values and the names of their columns.
 */
public interface ResultLayout {

    ResultValue[] getValues();

    String columnName(int index);
}
