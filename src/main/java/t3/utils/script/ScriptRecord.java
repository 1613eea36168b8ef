/*
 * Abstract base for saved script records; it adds nothing to QueryRecord and passes the name,
 * kind, target and creation time straight on.
 */
package t3.utils.script;

import java.time.Instant;

import t3.dataman.gui.resources.QueryRecord;
import t3.dataman.gui.target.TargetCollection;
import t3.resource.ResourceKind;

/**
 * A saved script of My resources; this build saves none of its own.
 */
public abstract class ScriptRecord extends QueryRecord {

    protected ScriptRecord(String name, ResourceKind kind, TargetCollection target, Instant createdAt) {
        super(name, kind, target, createdAt);
    }
}
