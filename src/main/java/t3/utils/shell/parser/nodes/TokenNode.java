/*
 * An immutable node that holds the text of one token.
 */
package t3.utils.shell.parser.nodes;

/**
 * A token of parsed shell code, with its text.
 */
public class TokenNode {
	private final String text;

	public TokenNode(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
