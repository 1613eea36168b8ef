/*
 * Static helpers that build column selections and value lists from names or expressions. The
 * varargs forms go through List.of, which rejects null elements, then funnel into selectionOfList
 * or valueListOf. columnsFromNames maps each name to a ColumnRef before wrapping the result in a
 * ColumnSelection.
 */
package t3.sqlnosql.query;

import java.util.List;
import java.util.stream.Collectors;

public class ExpressionFactory {
	public static Expression columnsFromNames(List<String> names) {
		return selectionOfList(
				(List) names.stream().map(ColumnRef::new).collect(Collectors.toList())
		);
	}

	public static Expression columns(String... names) {
		return columnsFromNames(List.of(names));
	}

	public static Expression selectionOfList(List expressions) {
		return new ColumnSelection(expressions);
	}

	public static Expression selection(Expression... expressions) {
		return selectionOfList(List.of(expressions));
	}

	public static Expression valueListOf(List expressions) {
		return new ValueList(expressions);
	}

	public static Expression valueList(Expression... expressions) {
		return valueListOf(List.of(expressions));
	}
}
