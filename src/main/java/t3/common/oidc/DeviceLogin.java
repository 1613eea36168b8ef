/*
 * Runs a device-code sign-in: reads the issuer's discovery document, gets a device code from
 * TokenClient, opens the verification page and polls the token endpoint until it gets a token, a
 * final error or the code's expiry. Each failure comes back as a TokenResult holding its message,
 * not as an exception.
 */
package t3.common.oidc;

import java.net.URI;

import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.auth.http.HttpClient;
import t3.common.auth.oidc.model.DeviceCode;
import t3.common.auth.oidc.model.ErrorResult;
import t3.common.auth.oidc.model.TokenResult;
import t3.common.auth.oidc.model.json.DiscoveryPayload;
import t3.utils.JsonUtils;

/**
 * Sign-in with the device flow (RFC 8628): asks for a device code, opens the verification page
 * where the user enters the user code, and polls the token endpoint until the user has approved,
 * refused, or the code has expired.
 */
class DeviceLogin extends OidcBase {
    private final TokenClient tokenClient;

    DeviceLogin(TokenClient tokenClient) {
        this.tokenClient = tokenClient;
    }

    TokenResult login(OidcCallbackContext context) throws Exception {
        // A discovery answer other than 200 ends the sign-in with its reason phrase before any
        // device code is asked for.
        var response = HttpClient.instance().get(new URI(UrlEncoder.encode(context.getIssuerUrl()))).send();
        if (response.statusCode() != 200) {
            return new TokenResult("Failed with response: " + response.reasonPhrase());
        }
        var discovery = JsonUtils.fromJson(response.body(), DiscoveryPayload.class);
        if (discovery.getDeviceAuthorizationEndpoint() == null) {
            return new TokenResult("The Identity Provider offers no device authorization");
        }
        var scope = buildScope(context.getAdditionalScopes(), tokenClient.fetchDiscovery(UrlEncoder.encode(context.getIssuerUrl())));
        // A nonce is generated only when the context requires one; otherwise null is sent.
        var outcome = tokenClient.requestDeviceCode(new DeviceAuthRequest(context.getClientId(), scope,
                context.isNonceRequired() ? generateState() : null, discovery.getDeviceAuthorizationEndpoint()));
        if (outcome instanceof Failure) {
            return new TokenResult(String.valueOf(((Failure) outcome).getValue()));
        }
        var code = (DeviceCode) ((Success) outcome).getValue();
        // The complete URI already holds the user code; the log line shows the code for use with
        // the plain one.
        var page = code.getVerificationUriComplete() != null ? code.getVerificationUriComplete() : code.getVerificationUri();
        Logger.info("OIDC device sign-in: enter the code " + code.getUserCode() + " at " + page);
        Program.launch(page);

        // A code lasting 600 seconds sets the deadline 600000 ms ahead; a poll whose sleep crosses
        // it still runs once.
        long end = System.currentTimeMillis() + code.getExpiresIn() * 1000L;
        // Intervals below one second are raised to it: 5 gives 5000 ms, 0 gives 1000 ms.
        long interval = Math.max(1, code.getInterval()) * 1000L;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(interval);
            var poll = tokenClient.pollDeviceToken(context.getClientId(), code.getDeviceCode(), discovery.getTokenEndpoint());
            if (poll instanceof Success) {
                return (TokenResult) ((Success) poll).getValue();
            }
            Object failure = ((Failure) poll).getValue();
            String error = failure instanceof ErrorResult ? ((ErrorResult) failure).getError() : String.valueOf(failure);
            // slow_down lengthens every later wait by five seconds, 5000 to 10000 ms;
            // authorization_pending just waits again; any other answer, including a Failure that
            // is not an ErrorResult, ends the sign-in.
            if ("slow_down".equals(error)) {
                interval += 5000;
            } else if (!"authorization_pending".equals(error)) {
                return new TokenResult(String.valueOf(failure));
            }
        }
        return new TokenResult("The device code expired before the sign-in was approved.");
    }
}
