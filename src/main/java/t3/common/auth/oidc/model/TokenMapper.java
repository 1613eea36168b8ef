/*
 * Converts the device authorization JSON into a DeviceCode, filling defaults for omitted numbers.
 */
package t3.common.auth.oidc.model;

import t3.common.auth.oidc.model.json.HttpResponseBody;

/**
 * Maps the device authorization endpoint's answer.
 */
public final class TokenMapper {
    private TokenMapper() {
    }

    public static DeviceCode map(HttpResponseBody body) {
        // Omitted fields default to a 300-second expiry and a 5-second interval; body must be
        // non-null.
        return new DeviceCode(body.getDeviceCode(), body.getUserCode(), body.getVerificationUri(),
                body.getVerificationUriComplete(), body.getExpiresIn() == null ? 300 : body.getExpiresIn(),
                body.getInterval() == null ? 5 : body.getInterval());
    }
}
