/*
 * Wraps a change event and gives its id, as hexadecimal text, as the folder id.
 */
package elderex.model;

/**
 * A shared folder was created, changed or deleted.
 */
public class ResourceEvent extends ChangeEventWrapper {

    public ResourceEvent(ChangeEventData event) {
        super(event);
    }

    public String getFolderId() {
        return getId().toHexString();
    }
}
