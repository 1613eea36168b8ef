/*
 * Builds a plan whose root is parsed from executionStats.executionStages, with execution-stats
 * mode turned on and queryPlanner.namespace pushed on the context while parsing. The nested
 * finally blocks undo both steps in reverse order, even when parsing throws.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

class ExecutionStatsPlan extends QueryPlan {
	ExecutionStatsPlan(Document planDoc, PlanContext context) {
		super(planDoc);
		
		Document stagesDoc = planDoc.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
		if (stagesDoc != null)
			context.beginExecutionStats();
		try {
			String name = planDoc.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
			if (name != null)
				context.pushNamespace(name);
			try {
				setRoot(PlanStage.parse(context, stagesDoc));
			} finally {
				if (name != null)
					context.popNamespace();
			}
		} finally {
			if (stagesDoc != null)
				context.endExecutionStats();
		}
	}
}
