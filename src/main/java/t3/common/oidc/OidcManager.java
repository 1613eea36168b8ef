/*
 * Picks the login flow and turns any failure into a TokenResult carrying the error message. login
 * sends device-flow contexts to DeviceLogin and all others to a LoginSession that is closed after
 * use. refreshLogin looks up the token endpoint through discovery and asks TokenClient to redeem
 * the refresh token. One TokenClient is shared by every flow this manager starts.
 */
package t3.common.oidc;

import org.pmw.tinylog.Logger;

import t3.common.auth.oidc.model.TokenResult;

public class OidcManager {
	private final TokenClient tokenClient = new TokenClient();

	public TokenResult login(OidcCallbackContext pz) {

		try {
			if(pz == null) {
				return new TokenResult("Not valid OidcCallbackContext: " + pz);
			}

			if(pz.isDeviceFlow()){
				var deviceLogin = new DeviceLogin(tokenClient);
				return deviceLogin.login(pz);
			}

			// Try-with-resources closes the session, and so shuts down its callback server,
			// whether login returns or throws.
			try (LoginSession loginSession = new LoginSession(tokenClient, pz.isVerifySsl(), ClientSettings.builder())) {
				return loginSession.login(pz);
			}

		} catch (Exception e) {
			Logger.error(e);
			return new TokenResult(e.getMessage());
		}
	}

	public TokenResult refreshLogin(String refreshToken, OidcCallbackContext pz) {
		try {
			if(pz == null) {
				return new TokenResult("Not valid OidcCallbackContext: " + pz);
			}

			var clientId = pz.getClientId();
			String discoveryPath = pz.getIssuerUrl();
			String item = UrlEncoder.encode(discoveryPath);
			var discoveryDocument = tokenClient.fetchDiscovery(item);
			if(discoveryDocument.getError() != null){
				return new TokenResult(discoveryDocument.getError());
			}
			return tokenClient.refreshToken(clientId, refreshToken, discoveryDocument.getTokenEndpoint());
		} catch (Exception e) {
			Logger.error(e);
			return new TokenResult(e.getMessage());
		}
	}
}
