package t3.sqlnosql.query;

import java.util.List;

import org.apache.commons.lang3.Validate;

/** Records the specification of a SQL query. */
public class QueryBuilder {
	public List columns;
	public String alias;
	public Expression type;
	/**
	 * Stays at -1 unless withLimit sets it.
	 */
	public int limit = -1;

	/** Creates a new query specification, selecting the given columns. */
	public static QueryBuilder ofNames(String... columnNames) {
		// List.of rejects null names.
		return ofColumns(List.of(columnNames));
	}

	/** Creates a new query specification, selecting the given columns. */
	public static QueryBuilder ofColumns(List columnNames) {
		if (columnNames.isEmpty()) {
			throw new IllegalArgumentException("A query requires at least one result column.");
		}
		QueryBuilder qb = new QueryBuilder();
		// An immutable copy, so the caller can't change the columns later. A null element throws.
		qb.columns = List.copyOf(columnNames);
		return qb;
	}

	public QueryBuilder withAlias(String alias) {
		// A null alias throws. Only withType accepts null.
		Validate.notNull(alias);
		this.alias = alias;
		return this;
	}

	public QueryBuilder withType(Expression type) {
		this.type = type;
		return this;
	}

	public QueryBuilder withLimit(int limit) {
		this.limit = limit;
		return this;
	}

}
