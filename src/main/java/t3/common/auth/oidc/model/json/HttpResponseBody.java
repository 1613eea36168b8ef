/*
 * Gson target for the device authorization answer, read by TokenMapper; fields missing from the
 * JSON stay null.
 */
package t3.common.auth.oidc.model.json;

import com.google.gson.annotations.SerializedName;

/** The device authorization endpoint's answer (JSON). */
public class HttpResponseBody {
    @SerializedName("device_code")
    private String deviceCode;
    @SerializedName("user_code")
    private String userCode;
    @SerializedName("verification_uri")
    private String verificationUri;
    @SerializedName("verification_uri_complete")
    private String verificationUriComplete;
    /**
     * Boxed so an omitted value stays null rather than reading as zero; TokenMapper then
     * substitutes 300.
     */
    @SerializedName("expires_in")
    private Integer expiresIn;
    /**
     * Needs no annotation because the JSON name is the same; when omitted, TokenMapper substitutes
     * 5.
     */
    private Integer interval;

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getVerificationUri() {
        return verificationUri;
    }

    public String getVerificationUriComplete() {
        return verificationUriComplete;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public Integer getInterval() {
        return interval;
    }
}
