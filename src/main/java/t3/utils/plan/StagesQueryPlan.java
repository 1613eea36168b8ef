/*
 * Builds the root by chaining the top-level stages list, with no final stage.
 */
package t3.utils.plan;

import org.bson.Document;

class StagesQueryPlan extends QueryPlan {
	StagesQueryPlan(Document planDoc, PlanContext context) {
		super(planDoc);
		setRoot(buildStages(planDoc.getList("stages", Document.class), context, null));
	}
}
