/*
 * A folder item of the documents tree, built as a folder bookmark with kind DOCUMENTS.
 */
package t3.dataman.gui.resources;

import java.time.Instant;

import app.resource.ResourceType;
import t3.resource.ResourceKind;

/**
 * A folder of My resources.
 */
public class DocumentRecord extends ResourceItem {

    public DocumentRecord(String name, Instant createdAt) {
        super(name, ResourceKind.DOCUMENTS, ResourceType.BOOKMARK, true, createdAt);
    }

    public static ResourceKind kind() {
        return ResourceKind.DOCUMENTS;
    }

    @Override
    public DocumentRecord newInstance() {
        // The copy gets a fresh random id from the constructor and the current time, but keeps the
        // name and parent.
        DocumentRecord record = new DocumentRecord(getName(), Instant.now());
        record.setParentId(getParentId());
        return record;
    }

    public DocumentRecord newBlank() {
        return newInstance();
    }
}
