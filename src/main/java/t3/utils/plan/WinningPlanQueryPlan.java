/*
 * Parses queryPlanner.winningPlan into the root, with queryPlanner.namespace pushed on the context
 * while parsing and popped in a finally block, even when parsing fails.
 */
package t3.utils.plan;

import java.util.List;

import org.bson.Document;

class WinningPlanQueryPlan extends QueryPlan {
	WinningPlanQueryPlan(Document planDoc, PlanContext context) {
		super(planDoc);
		String name = planDoc.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
		if (name != null)
			context.pushNamespace(name);
		try {
			setRoot(PlanStage.parse(context, planDoc.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class)));
		} finally {
			if (name != null)
				context.popNamespace();
		}
	}
}
