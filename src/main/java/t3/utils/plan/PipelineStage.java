package t3.utils.plan;

import java.util.List;

import org.bson.Document;

/**
 * An aggregation stage of an explained pipeline, named by its operator ("$match", "$cursor").
 * A $cursor stage carries the plan of the query that feeds the pipeline.
 */
public class PipelineStage extends StageSummary {

	public PipelineStage(PlanContext context, Document detailDoc) {
		super(context, detailDoc.isEmpty() ? "Unknown" : detailDoc.keySet().iterator().next(), detailDoc);
		Object body = detailDoc.get(getName());
		if (body instanceof Document) {
			Document cursor = (Document) body;
			Document stages = cursor.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
			if (stages == null) {
				stages = cursor.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
			}
			if (stages != null) {
				addInputStage(PlanStage.parse(context, stages));
			}
		}
	}
}
