/*
 * Gson target for an OAuth error body; fields absent from the JSON stay null, and ErrorResult.from
 * reads them.
 */
package t3.common.auth.oidc.model.json;

import com.google.gson.annotations.SerializedName;

/** An OAuth error answer (JSON). */
public class ErrorPayload {
    private String error;
    @SerializedName("error_description")
    private String errorDescription;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
