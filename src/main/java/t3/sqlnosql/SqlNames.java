/*
 * Joins a qualifier and a name with a dot and drops a null or empty part, so ("", "t") gives "t"
 * and ("s", null) gives "s"; qualifiedName gives the same result.
 */
package t3.sqlnosql;

/**
 * Dotted names of SQL objects; empty parts are left out.
 */
public final class SqlNames {

    private SqlNames() {
    }

    public static String qualifier(String schema, String table) {
        if (schema == null || schema.isEmpty()) {
            return table;
        }
        return table == null || table.isEmpty() ? schema : schema + "." + table;
    }

    public static String qualifiedName(String database, String table) {
        return qualifier(database, table);
    }
}
