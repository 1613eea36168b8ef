/*
 * Wraps a plan document that matches no known shape in a single UnsupportedStage root.
 */
package t3.utils.plan;

import org.bson.Document;

class FallbackQueryPlan extends QueryPlan {
	FallbackQueryPlan(Document planDoc, PlanContext context) {
		super(planDoc);
		setRoot(new UnsupportedStage(context, planDoc));
	}
}
