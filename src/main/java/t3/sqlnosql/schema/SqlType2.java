/*
 * Mirrors the names of java.sql.JDBCType plus vendor-specific names, so that a JDBC type code maps
 * to a constant by its name.
 */
package t3.sqlnosql.schema;

import java.sql.JDBCType;

/**
 * The SQL type of a column, as JDBC reports it (java.sql.Types), with the vendor types that have
 * no JDBC constant; OTHER for the rest.
 */
public enum SqlType2 {
    ARRAY, BFILE, BIGINT, BINARY, BINARY_DOUBLE, BINARY_FLOAT, BIT, BLOB, BOOLEAN, CHAR, CLOB, DATE, DECIMAL, DOUBLE, FLOAT,
    INTEGER, INTERVAL_DAY_TO_SECOND, INTERVAL_YEAR_TO_MONTH, LONGNVARCHAR, LONGVARBINARY, LONGVARCHAR, NCHAR, NCLOB, NUMERIC,
    NVARCHAR, REAL, REF, REF_CURSOR, ROWID, SMALLINT, SQLXML, STRUCT, TIME, TIME_WITH_TIMEZONE, TIMESTAMP,
    TIMESTAMP_WITH_LOCAL_TIMEZONE, TIMESTAMP_WITH_TIMEZONE, TINYINT, VARBINARY, VARCHAR, OTHER;

    /** the type of a java.sql.Types code */
    public static SqlType2 fromJdbc(int type) {
        try {
            // Codes that JDBCType does not know, and JDBCType names missing here such as NULL or
            // JAVA_OBJECT, both end as OTHER; vendor constants such as BFILE never come out of
            // this method.
            return valueOf(JDBCType.valueOf(type).getName());
        } catch (IllegalArgumentException e) {
            return OTHER;
        }
    }
}
