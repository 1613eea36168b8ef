/*
 * Turns a parsed error body into an immutable code and description; toString gives one readable
 * line.
 */
package t3.common.auth.oidc.model;

import t3.common.auth.oidc.model.json.ErrorPayload;

/**
 * An OAuth error answer: its code (such as authorization_pending) and description.
 */
public class ErrorResult {
    private final String error;
    private final String description;

    private ErrorResult(String error, String description) {
        this.error = error;
        this.description = description;
    }

    public static ErrorResult from(ErrorPayload payload) {
        // A body that parsed to nothing becomes invalid_response with no description. A payload's
        // own error field may still be null.
        return payload == null ? new ErrorResult("invalid_response", null) : new ErrorResult(payload.getError(), payload.getErrorDescription());
    }

    public String getError() {
        return error;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // For example "slow_down" alone, or "access_denied: User cancelled" when there is a
        // description.
        return description == null ? error : error + ": " + description;
    }
}
