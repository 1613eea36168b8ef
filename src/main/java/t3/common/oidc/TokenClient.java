/*
 * Performs the HTTP exchanges with the identity provider: discovery lookup, device code request,
 * device token polling, refresh-token redemption and authorization-code exchange. Each method
 * sends a key/value map by POST, or uses GET for discovery, through HttpClient.instance(), then
 * maps the JSON body into model objects. Errors come back as return values. Discovery, refresh and
 * code exchange return objects holding an error message, while the device methods return an
 * OidcOutcome that is either a Success or a Failure.
 */
package t3.common.oidc;

import java.net.URI;
import java.util.HashMap;

import org.pmw.tinylog.Logger;

import t3.common.auth.http.HttpClient;
import t3.common.auth.oidc.model.DiscoveryDocument;
import t3.common.auth.oidc.model.ErrorResult;
import t3.common.auth.oidc.model.TokenMapper;
import t3.common.auth.oidc.model.TokenResult;
import t3.common.auth.oidc.model.json.DiscoveryPayload;
import t3.common.auth.oidc.model.json.ErrorPayload;
import t3.common.auth.oidc.model.json.HttpResponseBody;
import t3.common.auth.oidc.model.json.TokenPayload;
import t3.utils.JsonUtils;

public class TokenClient {
    public OidcOutcome requestDeviceCode(DeviceAuthRequest request) {
        // Any status other than 200 is logged with its body and code and reported as a Failure
        // carrying the reason phrase. A 200 body is mapped by TokenMapper into the Success value.
        return SafeCall.call(() -> {
            var payload = new HashMap<String, String>();
            payload.put("client_id", request.getClientId());
            payload.put("scope", request.getScope());
            // The nonce key is sent only when the request carries one.
            if (request.getNonce() != null)
                payload.put("nonce", request.getNonce());

            var response = HttpClient.instance().post(new URI(request.getDeviceAuthorizationUrl()), payload).send();
            if (response.statusCode() != 200) {
                Logger.error("Response body: " + response.body());
                Logger.error("Status code: " + response.statusCode());
                return new Failure("Failed with response: " + response.reasonPhrase());
            }
            var responseBody = JsonUtils.fromJson(response.body(), HttpResponseBody.class);
            return new Success(TokenMapper.map(responseBody));
        });
    }

    public OidcOutcome pollDeviceToken(String clientId, String deviceCode, String tokenUrl) {
        return SafeCall.call(() -> {
            var payload = new HashMap<String, String>();
            payload.put("client_id", clientId);
            // This grant type marks the request as a device-code token poll rather than a code or
            // refresh grant.
            payload.put("grant_type", "urn:ietf:params:oauth:grant-type:device_code");
            payload.put("device_code", deviceCode);

            var response = HttpClient.instance().post(new URI(tokenUrl), payload).send();
            // Only a 200 reply is read as tokens, copying the five token fields into a
            // TokenResult.
            if (response.statusCode() == 200) {
                var tokenPayload = JsonUtils.fromJson(response.body(), TokenPayload.class);
                var tokenResult = new TokenResult();
                tokenResult.setAccessToken(tokenPayload.getAccessToken());
                tokenResult.setRefreshToken(tokenPayload.getRefreshToken());
                tokenResult.setIdToken(tokenPayload.getIdToken());
                tokenResult.setExpiresIn(tokenPayload.getExpiresIn());
                tokenResult.setScope(tokenPayload.getScope());
                return new Success(tokenResult);
            }
            // Other replies are parsed as an error payload, so the caller receives an ErrorResult
            // it can inspect instead of a bare status.
            var errorPayload = JsonUtils.fromJson(response.body(), ErrorPayload.class);
            var errorResult = ErrorResult.from(errorPayload);
            return new Failure(errorResult);
        });
    }

    /**
     * A non-200 status or any exception yields a DiscoveryDocument holding only an error, which
     * callers detect with getError() != null. Only the five endpoint and capability fields below
     * are copied from the payload.
     */
    public DiscoveryDocument fetchDiscovery(String url) {

        try {
            var discoveryResponse = HttpClient.instance().get(new URI(url)).send();
            if (discoveryResponse.statusCode() != 200)
                return new DiscoveryDocument("Failed with response: " + discoveryResponse.reasonPhrase());

            var discoveryPayload = JsonUtils.fromJson(discoveryResponse.body(), DiscoveryPayload.class);
            var discoveryDocument = new DiscoveryDocument();
            discoveryDocument.setAuthorizationEndpoint(discoveryPayload.getAuthorizationEndpoint());
            discoveryDocument.setJwksUri(discoveryPayload.getJwksUri());
            discoveryDocument.setTokenEndpoint(discoveryPayload.getTokenEndpoint());
            discoveryDocument.setResponseModes(discoveryPayload.getResponseModes());
            discoveryDocument.setSigningAlgs(discoveryPayload.getSigningAlgs());

            return discoveryDocument;
        } catch (Exception e) {
            return new DiscoveryDocument(e.getMessage());
        }
    }

    public TokenResult refreshToken(String clientId, String refreshToken, String tokenUrl) {
        // The lambda returns a TokenResult on both the error and success paths, and SafeCall's
        // result is cast back to that type.
        return TokenResult.class.cast(SafeCall.call(() -> {
            var payload = new HashMap<String, String>();
            payload.put("client_id", clientId);
            payload.put("grant_type", "refresh_token");
            payload.put("refresh_token", refreshToken);

            var response = HttpClient.instance().post(new URI(tokenUrl), payload).send();
            if (response.statusCode() != 200)
                return new TokenResult("Failed with response: " + response.reasonPhrase());

            var tokenPayload = JsonUtils.fromJson(response.body(), TokenPayload.class);
            var tokenResult = new TokenResult();
            tokenResult.setAccessToken(tokenPayload.getAccessToken());
            tokenResult.setRefreshToken(tokenPayload.getRefreshToken());
            tokenResult.setIdToken(tokenPayload.getIdToken());
            tokenResult.setExpiresIn(tokenPayload.getExpiresIn());
            tokenResult.setScope(tokenPayload.getScope());

            return tokenResult;
        }));
    }

    /**
     * Sends the code together with the PKCE verifier and redirect URI. The IdP expects that
     * redirect URI to match the one in the authorization URL before it accepts the code.
     */
    public TokenResult exchangeCode(TokenRequest request) {

        try {
            var payload = new HashMap<String, String>();
            payload.put("client_id", request.getClientId());
            payload.put("code", request.getCode());
            payload.put("redirect_uri", request.getRedirectUri());
            payload.put("grant_type", "authorization_code");
            payload.put("code_verifier", request.getCodeVerifier());

            var tokenUri = request.getTokenUrl();
            var response = HttpClient.instance().post(new URI(tokenUri), payload).send();
            // A non-200 reply logs its reason, body and status, and the caller gets only the
            // reason phrase inside the error result.
            if (response.statusCode() != 200) {
                Logger.error("Failed exchanging Auth code for Token with response: " + response.reasonPhrase());
                Logger.error("Response body: " + response.body());
                Logger.error("Status code: " + response.statusCode());
                return new TokenResult("Failed with response: " + response.reasonPhrase());
            }

            var tokenPayload = JsonUtils.fromJson(response.body(), TokenPayload.class);
            var tokenResult = new TokenResult();
            tokenResult.setAccessToken(tokenPayload.getAccessToken());
            tokenResult.setRefreshToken(tokenPayload.getRefreshToken());
            tokenResult.setIdToken(tokenPayload.getIdToken());
            tokenResult.setExpiresIn(tokenPayload.getExpiresIn());
            tokenResult.setScope(tokenPayload.getScope());

            return tokenResult;
        } catch (Exception e) {
            // Exceptions, such as a malformed token URL throwing URISyntaxException or a body that
            // cannot be parsed, become an error TokenResult.
            return new TokenResult(e.getMessage());
        }
    }
}
