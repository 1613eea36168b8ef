package t3.utils.plan;

import org.bson.Document;

/**
 * A query stage such as COLLSCAN, IXSCAN, FETCH, SORT or LIMIT.
 */
public class ExecutionStage extends StageNode {

	public ExecutionStage(PlanContext context, Document detailDoc) {
		super(context, detailDoc);
	}
}
