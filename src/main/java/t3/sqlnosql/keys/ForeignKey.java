/*
 * Describes a foreign key constraint between source and target columns and renders it as one
 * readable line.
 */
package t3.sqlnosql.keys;

import java.util.List;

import t3.sqlnosql.ColumnRef;

public interface ForeignKey {
    ColumnRef targetColumn();

    List<String> targetColumns();

    ColumnRef sourceColumn();

    List<String> sourceColumns();

    String constraintName();

    default String describe(){
        // For example, a constraint named fk yields "fk [ a (a, b) → x (x, y) ]".
        return String.format("%s [ %s (%s) → %s (%s) ]",
                constraintName(), sourceColumn().getColumn(), String.join(", ", sourceColumns()),
                targetColumn().getColumn(), String.join(", ", targetColumns())
        );
    }
}
