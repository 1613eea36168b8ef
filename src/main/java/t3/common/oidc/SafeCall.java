/*
 * Wraps an endpoint call so that an exception is logged and turned into a Failure instead of
 * propagating.
 */
package t3.common.oidc;

import java.util.concurrent.Callable;

import org.pmw.tinylog.Logger;

/**
 * Runs a call to an OIDC endpoint; an exception becomes a Failure with its message.
 */
final class SafeCall {
    private SafeCall() {
    }

    @SuppressWarnings("unchecked")
    static <T> T call(Callable<T> body) {
        try {
            return body.call();
        } catch (Exception e) {
            Logger.error(e);
            // Unchecked: T must admit a Failure, such as OidcOutcome.
            return (T) new Failure(e.getMessage());
        }
    }
}
