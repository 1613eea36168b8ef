/*
 * Identifies a user by email and user id, which Gson writes under the names email and userId, with
 * both fields exposed. Containers use it for the creator and the lock holder, and getOwnerName
 * answers with the email.
 */
package app.resource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRef {
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("userId")
    @Expose
    private String userId;

    public UserRef(String email) {
        this.email = email;
    }

    public UserRef(String email, String userId) {
        this.email = email;
        this.userId = userId;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The owner's name is the address the account signs in with. */
    public String getOwnerName() {
        return getEmail();
    }
}
