/*
 * Wraps an arbitrary failure value, such as a message or ErrorResult, as an OidcOutcome.
 */
package t3.common.oidc;

public final class Failure extends OidcOutcome {
	private final Object value;

	public Failure(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
