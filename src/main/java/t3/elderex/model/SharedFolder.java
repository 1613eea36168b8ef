/*
 * Adds a folder id, supplied by the caller, to a change event; the resource id is the wrapped
 * event's id rendered with toHexString.
 */
package t3.elderex.model;

import elderex.model.ChangeEventData;
import elderex.model.ChangeEventWrapper;

/**
 * A resource in a shared folder was created, changed or deleted: the event names the folder and
 * the resource.
 */
public class SharedFolder extends ChangeEventWrapper {
    private final String folderId;

    public SharedFolder(ChangeEventData event, String folderId) {
        super(event);
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getResourceId() {
        return getId().toHexString();
    }
}
