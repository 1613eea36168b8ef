/*
 * A TokenNode subtype with no state of its own; the type alone marks the text as an index
 * expression.
 */
package t3.utils.shell.parser.nodes;

/**
 * The expression between the brackets of an index access in parsed shell code.
 */
public class IndexExpression extends TokenNode {

	public IndexExpression(String text) {
		super(text);
	}
}
