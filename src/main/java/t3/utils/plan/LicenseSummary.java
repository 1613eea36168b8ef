package t3.utils.plan;

import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * The plan of a query on a sharded collection, as a mongos reports it under "shards": one
 * plan per shard below a SHARDS stage.
 */
class LicenseSummary extends QueryPlan {

	LicenseSummary(Document planDoc, PlanContext context) {
		super(planDoc);
		Document shards = planDoc.get("shards", Document.class);
		PlanStage root = new ExecutionStage(context, new Document("stage", "SHARDS"));
		for (Map.Entry<String, Object> shard : shards.entrySet()) {
			if (shard.getValue() instanceof Document) {
				Document shardPlan = (Document) shard.getValue();
				Document stages = shardPlan.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
				if (stages == null) {
					stages = shardPlan.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
				}
				context.pushNamespace(shard.getKey());
				try {
					root.addInputStage(PlanStage.parse(context, stages));
				} finally {
					context.popNamespace();
				}
			}
		}
		setRoot(root);
	}
}
