/*
 * Holds a succeeded call's value; callers cast it to the type they expect.
 */
package t3.common.oidc;

public final class Success extends OidcOutcome {
    private final Object value;

    public Success(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
