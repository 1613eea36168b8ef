package t3.sqlnosql;

/**
 * A select statement ready to run.
 */
public interface SelectQuery extends ColumnSelection {
}
