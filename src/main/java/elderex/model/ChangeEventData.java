/*
 * Holds one change notification as read from JSON: what happened, to which kind of object, and
 * that object's id.
 */
package elderex.model;

import org.bson.types.ObjectId;

/**
 * One change event pushed by the Team Sharing notification channel, as Gson reads it.
 */
public class ChangeEventData {
    NotificationType type;
    ObjectType objectType;
    ObjectId id;
}
