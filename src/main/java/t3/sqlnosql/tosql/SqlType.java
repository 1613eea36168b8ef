/*
 * An enum of nine constants with no fields or behaviour of their own.
 */
package t3.sqlnosql.tosql;

/**
 * The JDBC type a query parameter is bound as.
 */
public enum SqlType {
    TEXT, BOOL, BYTES, TIMESTAMP, DOUBLE, INT32, JSON, INT64, DECIMAL
}
