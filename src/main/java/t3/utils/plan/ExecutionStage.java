/*
 * The stage type built for any plan document whose "stage" field is a string; it adds nothing to
 * PlanStage.
 */
package t3.utils.plan;

import org.bson.Document;

/**
 * A stage as the server names it (COLLSCAN, IXSCAN, FETCH, ...).
 */
class ExecutionStage extends StageNode {

    ExecutionStage(PlanContext context, Document detailDoc) {
        super(context, detailDoc);
    }
}
