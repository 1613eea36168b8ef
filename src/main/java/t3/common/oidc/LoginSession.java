/*
 * Runs one browser-based authorization-code login with PKCE. It fetches the issuer's discovery
 * document and builds an authorization URL with scope, state, code challenge and an optional
 * nonce. It then starts a local callback server, opens the URL in the system browser and waits for
 * the redirect. The returned state is checked against the one sent, the code is exchanged through
 * TokenClient, and the nonce in the ID token is checked when the context asks for it. The session
 * owns the callback server and shuts it down in close, so OidcManager uses it in
 * try-with-resources.
 */
package t3.common.oidc;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.utils.URIBuilder;
import org.apache.logging.log4j.util.Strings;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.auth.oidc.callback.ClientConfigBuilder;
import t3.common.auth.oidc.callback.ClientConfigFactory;
import t3.common.auth.oidc.callback.OidcClient;
import t3.common.auth.oidc.model.DiscoveryDocument;
import t3.common.auth.oidc.model.TokenResult;
import t3.common.auth.pkce.PkceChallenge;

public class LoginSession extends OidcBase implements AutoCloseable{
    private final OidcClient callbackServer;
    private final TokenClient tokenClient;
    private final NonceValidator nonceValidator;

    public LoginSession(TokenClient tokenClient, boolean verifySsl, ClientConfigBuilder developer) {
        this.tokenClient = tokenClient;
        // The verifySsl flag is applied on top of whatever the builder carries, and the callback
        // server is built from the resulting config.
        var config = new ClientConfigFactory().from(developer).verifySsl(verifySsl).build();
        this.callbackServer = new OidcClient(config);
        this.nonceValidator = new NonceValidator();
    }

    public TokenResult login(OidcCallbackContext pz) throws Exception {

        var discoveryDocument = fetchDiscovery(pz);
        if(discoveryDocument.getError() != null){
            return new TokenResult(discoveryDocument.getError());
        }
        List additionalScopes = pz.getAdditionalScopes();
        Logger.info("OIDC additional request scopes: " + additionalScopes);
        var scope = buildScope(additionalScopes, discoveryDocument);
        var redirectUri = callbackServer.getRedirectUri();
        // A random value is sent as state and compared on return, so a redirect that does not
        // answer this request is rejected.
        var state = generateState();

        var pkceChallenge = PkceChallenge.create();
        var codeChallenge = pkceChallenge.getChallenge();
        var authorizationEndpoint = discoveryDocument.getAuthorizationEndpoint();
        var clientId = pz.getClientId();
        var uriBuilder = new URIBuilder(authorizationEndpoint)
                .addParameter("client_id", clientId )
                .addParameter("scope", scope)
                .addParameter("response_type", "code")
                .addParameter("redirect_uri", redirectUri)
                .addParameter("state", state)
                .addParameter("code_challenge", codeChallenge)
                .addParameter("code_challenge_method", "S256");

        // A nonce is generated on every login, but it is only added to the URL and checked later
        // when the context requires it.
        var nonce = generateState();
        var isNonceRequiredInRequest = pz.isNonceRequired();
        if(isNonceRequiredInRequest) {
            var isNonceSupported = nonceValidator.isNonceSupported(discoveryDocument);
            // The login fails before the browser opens when NonceValidator reports that the
            // discovery document lacks nonce support.
            if(!isNonceSupported) {
                return new TokenResult("The requested nonce parameter is not supported by the Identity Provider");
            }
            uriBuilder
                    .addParameter("nonce", nonce);
        }

        var authorizationUrl = uriBuilder
                .toString();

        Logger.info("OIDC Authorization URL: " + authorizationUrl);
        // The server must be listening before the browser is launched, or the IdP redirect could
        // arrive with nothing to receive it.
        callbackServer.start();
        Program.launch(authorizationUrl);
        var callbackResult = waitForCallback();

        // This check covers both errors reported by the IdP and the timeout result produced by
        // waitForCallback.
        if(!Strings.isBlank(callbackResult.getError())){
            return new TokenResult(callbackResult.getError());
        }

        var stateFromResponse = callbackResult.getState();
        if(!state.equals(stateFromResponse)) {
            Logger.error("'request state' = [" + state + "] 'response state' from  the IDP = [" + stateFromResponse + "]");
            return new TokenResult("Invalid state");
        }

        var code = callbackResult.getCode();
        var tokenUrl = discoveryDocument.getTokenEndpoint();
        // The verifier has to come from the same PkceChallenge whose challenge went into the
        // authorization URL.
        var codeVerifier = pkceChallenge.getVerifier();

        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setClientId(clientId);
        tokenRequest.setScope(scope);
        tokenRequest.setRedirectUri(redirectUri);
        tokenRequest.setCode(code);
        tokenRequest.setTokenUrl(tokenUrl);
        tokenRequest.setCodeVerifier(codeVerifier);
        var tokenResult = tokenClient.exchangeCode(tokenRequest);

        if(pz.isNonceRequired()) {
            // The ID token is compared against the nonce that was placed in the authorization URL
            // above.
            var isNonceValid = nonceValidator.validate(tokenResult.getIdToken(), nonce);
            if(!isNonceValid) {
                return new TokenResult("Nonce validation failed");
            }
        }

        return tokenResult;
    }

    // Waits for the IdP redirect; a timeout yields an error result instead of blocking forever
    private CallbackResult waitForCallback() throws InterruptedException, ExecutionException {
        var timeoutResult = CallbackResult.create().withError("Response from the IDP timed out.");
        // Example: a 5-minute timeout becomes 300000 ms; if no callback completes the future by
        // then, it completes with timeoutResult.
        var idpTimeout = Duration.ofMinutes(callbackServer.getTimeoutMinutes()).toMillis();
        var callbackFuture = callbackServer.callbackFuture()
                .completeOnTimeout(timeoutResult, idpTimeout, TimeUnit.MILLISECONDS);
        return callbackFuture.get();
    }

    private DiscoveryDocument fetchDiscovery(OidcCallbackContext pz) {
        String discoveryPath = pz.getIssuerUrl();
        // The issuer URL passes through UrlEncoder and the result is fetched as the discovery
        // location, as OidcManager.refreshLogin also does.
        String item = UrlEncoder.encode(discoveryPath);
        return tokenClient.fetchDiscovery(item);
    }

    @Override
    public void close() throws Exception {
        // Waits up to 10 seconds for the callback server to stop.
        this.callbackServer.shutdown(10L, TimeUnit.SECONDS);
    }
}
