/*
 * Event types as read by Gson, with each constant bound to a wire name equal to its own; the cache
 * listeners act only on NEW, CHANGED and DELETED.
 */
package elderex.model;

import com.google.gson.annotations.SerializedName;

public enum NotificationType {
    @SerializedName("CONNECTED")
    CONNECTED,
    @SerializedName("DISCONNECTED")
    DISCONNECTED,
    @SerializedName("HEARTBEAT")
    HEARTBEAT,

    @SerializedName("NEW")
    NEW,
    @SerializedName("CHANGED")
    CHANGED,
    @SerializedName("DELETED")
    DELETED,
    @SerializedName("ACCEPTED")
    ACCEPTED,
    @SerializedName("EXPIRED")
    EXPIRED,

    @SerializedName("INVITATION")
    INVITATION
}
