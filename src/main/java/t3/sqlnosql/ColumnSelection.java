/*
 * Builds a SelectQuery from a chosen column list. The varargs and empty variants both pass their
 * columns to ofColumnList, so implementations supply only that method.
 */
package t3.sqlnosql;

import java.util.Collections;
import java.util.List;

import t3.sqlnosql.tosql.SqlColumn;

public interface ColumnSelection {
    SelectQuery ofColumnList(List<SqlColumn> columns);

    default SelectQuery ofColumns(SqlColumn... columns) {
        return ofColumnList(List.of(columns));
    }

    default SelectQuery empty() {
        return ofColumnList(Collections.emptyList());
    }

    String toSqlString();
}
