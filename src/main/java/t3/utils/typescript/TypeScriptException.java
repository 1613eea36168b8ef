/*
 * Checked exception carrying a message and the underlying failure as its cause.
 */
package t3.utils.typescript;

/**
 * The TypeScript engine or one of its language services failed.
 */
public class TypeScriptException extends Exception {

	public TypeScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
