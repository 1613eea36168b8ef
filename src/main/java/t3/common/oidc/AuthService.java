/*
 * Obtains tokens for a session context by trying its stored refresh token first and falling back
 * to a full OidcManager login when there is none or the refresh reports an error. Token results,
 * error results and any exception are all turned into a LoginResult that holds either the four
 * token values or an error message.
 */
package t3.common.oidc;

import org.pmw.tinylog.Logger;

public class AuthService {

    private final OidcManager oidc;

    public AuthService() {
        oidc = new OidcManager();
    }

    public AuthService(OidcManager oidcManager) {
        oidc = oidcManager;
    }

    public LoginResult authenticate(OidcSessionContext context) {
        try {
            var refreshToken = context.getRefreshToken();
            if (refreshToken != null) {
                var tokenResult = oidc.refreshLogin(refreshToken, context);

                if (!tokenResult.hasError()) {
                    return new LoginResult(tokenResult.getIdToken(), tokenResult.getAccessToken(), tokenResult.getRefreshToken(), tokenResult.getExpiresIn());
                }
                // The failure is logged rather than returned, so a failed refresh still falls
                // through to the full login below.
                Logger.error("Refresh token process finished with error: " + tokenResult.getError());
            }

            var tokenResult = oidc.login(context);

            if (tokenResult.hasError()) return new LoginResult(tokenResult.getError());
            else
                return new LoginResult(tokenResult.getIdToken(), tokenResult.getAccessToken(), tokenResult.getRefreshToken(), tokenResult.getExpiresIn());
        } catch (Exception e) {
            Logger.error(e);
            return new LoginResult(e.getMessage());
        }
    }
}
