/*
 * Abstract base for folder records; its constructor forwards name, kind, target collection and
 * creation time unchanged to QueryRecord, and subclasses supply the rest.
 */
package t3.dataman.gui.folder;

import java.time.Instant;

import t3.dataman.gui.resources.QueryRecord;
import t3.dataman.gui.target.TargetCollection;
import t3.resource.ResourceKind;

/**
 * A saved folder of My resources; this build saves none of its own.
 */
public abstract class FolderRecord extends QueryRecord {

    protected FolderRecord(String name, ResourceKind kind, TargetCollection target, Instant createdAt) {
        super(name, kind, target, createdAt);
    }
}
