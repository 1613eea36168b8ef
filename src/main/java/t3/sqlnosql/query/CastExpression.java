/*
 * Wraps a single inner expression as a cast node in an expression tree.
 */
package t3.sqlnosql.query;

public class CastExpression implements Expression {
	public final Expression expression;

	public CastExpression(Expression expression) {
		this.expression = expression;
	}
}
