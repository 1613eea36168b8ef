/*
 * Expression wrapping a list of expressions, kept as the list passed in.
 */
package t3.sqlnosql.query;

import java.util.List;

public class ValueList implements Expression {
	public final List values;

	public ValueList(List<Expression> list) {
		this.values = list;
	}
}
