/*
 * Immutable result of the sign-in redirect, built from create by chaining withCode and withError.
 * Each call returns a new object that keeps the other fields. Unset fields are null, so callers
 * test getError or getCode for null.
 */
package t3.common.oidc;

/**
 * What the identity provider's redirect brought back: the code and state, or an error.
 */
public final class CallbackResult {
    private final String code;
    private final String state;
    private final String error;

    private CallbackResult(String code, String state, String error) {
        this.code = code;
        this.state = state;
        this.error = error;
    }

    public static CallbackResult create() {
        return new CallbackResult(null, null, null);
    }

    /**
     * For example, create().withCode("c", "s").withError("e") keeps the code and state and adds
     * the error.
     */
    public CallbackResult withCode(String code, String state) {
        return new CallbackResult(code, state, error);
    }

    public CallbackResult withError(String error) {
        return new CallbackResult(code, state, error);
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public String getError() {
        return error;
    }
}
