/*
 * Holds a table's name, its columns keyed by name, and an optional primary key that may only name
 * columns already added. Columns must therefore be added before setPrimaryKey is called, and the
 * key can be set at most once. getColumns and a set primary key are returned as fresh copies.
 */
package t3.sqlnosql.schema;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TableSchema {
    private final String name;
    /**
     * The LinkedHashMap keeps columns in the order addColumn was called, and getColumns preserves
     * that order.
     */
    private final Map columns = new LinkedHashMap<>();
    private List primaryKey = null;

    public TableSchema(String name) {
        this.name = name;
    }

    public final void addColumn(String columnName, SqlType2 sqlType, String typeName, int scale) {
        Preconditions.checkNotNull(columnName);
        // A duplicate name is rejected rather than replacing the earlier column.
        if (this.columns.containsKey(columnName)) {
            throw new IllegalArgumentException("A column with name `" + columnName + "` was already added.");
        }
        this.columns.put(columnName, new ColumnSchema(columnName, sqlType, typeName, scale));
    }

    public final Optional findColumn(String columnName) {
        Preconditions.checkNotNull(columnName);
        return Optional.ofNullable(this.columns.get(columnName));
    }

    public final String getName() {
        return this.name;
    }

    public final List getColumns() {
        return new ArrayList(this.columns.values());
    }

    public List getPrimaryKey() {
        // An unset key and an empty one both read as an empty list.
        return this.primaryKey == null ? Collections.emptyList() : new ArrayList(this.primaryKey);
    }

    public void setPrimaryKey(List columnNames) {
        if (this.primaryKey != null) {
            throw new IllegalArgumentException("A primary key has already been set.");
        } else {
            // Every name is checked before anything is stored, so a failure leaves the key unset;
            // the list is then copied, so later changes to the caller's list do not affect it.
            for (String columnName : (List<String>) columnNames) {
                if (!this.columns.containsKey(columnName)) {
                    throw new IllegalArgumentException("A column named `" + columnName + "` does not exist.");
                }
            }
            this.primaryKey = new ArrayList(columnNames);
        }
    }
}
