package t3.common.oidc;

/**
 * The outcome of a call to an OIDC endpoint: a Success with its value or a Failure.
 */
public abstract class OidcOutcome {
}
