/*
 * Expression holding the items a query selects, stored as the given list.
 */
package t3.sqlnosql.query;

import java.util.List;

public class ColumnSelection implements Expression {
	public final List items;

	public ColumnSelection(List expressions) {
		this.items = expressions;
	}
}
