/*
 * Abstract query record for reports; its constructor passes name, kind, target collection and
 * creation time straight to QueryRecord and adds no state.
 */
package t3.dataman.gui.report;

import java.time.Instant;

import t3.dataman.gui.resources.QueryRecord;
import t3.dataman.gui.target.TargetCollection;
import t3.resource.ResourceKind;

/**
 * A saved report of My resources; this build saves none of its own.
 */
public abstract class ReportRecord extends QueryRecord {

    protected ReportRecord(String name, ResourceKind kind, TargetCollection target, Instant createdAt) {
        super(name, kind, target, createdAt);
    }
}
