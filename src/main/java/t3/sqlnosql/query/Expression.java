package t3.sqlnosql.query;

/** An abstract SQL expression that can be used for a query. */
public interface Expression {
}
