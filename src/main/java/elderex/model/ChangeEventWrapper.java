/*
 * Read-only view of a change event, giving the notification type, object type and ObjectId of the
 * wrapped ChangeEventData.
 */
package elderex.model;

import org.bson.types.ObjectId;

public class ChangeEventWrapper {
    protected ChangeEventData event;

    public ChangeEventWrapper(ChangeEventData event) {
        this.event = event;
    }

    public NotificationType getType() {
        return event.type;
    }

    public ObjectType getObjectType() {
        return event.objectType;
    }

    public ObjectId getId() {
        return event.id;
    }
}
