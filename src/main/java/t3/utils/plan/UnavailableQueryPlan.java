/*
 * Gives an unavailable-plan document a single UnavailableStage as its root.
 */
package t3.utils.plan;

import org.bson.Document;

class UnavailableQueryPlan extends QueryPlan {
	UnavailableQueryPlan(Document planDoc, PlanContext context) {
		super(planDoc);
		setRoot(new UnavailableStage(context, planDoc));
	}
}
