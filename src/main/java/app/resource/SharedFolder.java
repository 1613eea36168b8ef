/*
 * Guards the resource-id list with the object's lock: reads return a copy, and changes run inside
 * modifyResourceIds. getId, getObjectId and getHash all return the same id.
 */
package app.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.types.ObjectId;

/**
 * A team-shared folder: its id, name, whether the user may write to it, and the ids of the
 * resources it holds. Read from the Team Sharing API's JSON.
 */
public class SharedFolder {
    private ObjectId id;
    private String name;
    private boolean writable;
    private List<String> resourceIds = new ArrayList<>();
    /**
     * The initializers give true and EDITOR when nothing else sets these fields.
     */
    private boolean active = true;
    private FolderRole role = FolderRole.EDITOR;

    public ObjectId getId() {
        return id;
    }

    public ObjectId getObjectId() {
        return id;
    }

    public ObjectId getHash() {
        return id;
    }

    /** An inactive folder (its team's subscription has lapsed) can be read but not changed. */
    public boolean isActive() {
        return active;
    }

    public FolderRole getRole() {
        return role;
    }

    public String getName() {
        return name;
    }

    public boolean isWritable() {
        return writable;
    }

    public synchronized List<String> getResourceIds() {
        // A copy, so callers may iterate over it while another thread changes the folder.
        return new ArrayList<>(resourceIds);
    }

    /**
     * Changes the list of resource ids in place, under the folder's lock.
     */
    public synchronized void modifyResourceIds(Consumer<List> change) {
        // The consumer gets the live list; it must not keep the list past the call, or later
        // changes would escape the lock.
        change.accept(resourceIds);
    }
}
