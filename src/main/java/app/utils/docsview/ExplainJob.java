/*
 * Background task that asks a Namespace for the query plan of the given Verbosity and stores the
 * plan in the shared array. It logs before the call and logs the plan after it.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;
import t3.utils.query.model.Namespace;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.Verbosity;
import t3.utils.query.jobs.FunctionTask;

class ExplainJob extends FunctionTask {

    final Verbosity query;
    final Namespace explainer;
    /**
     * Single-slot out-parameter: execute writes index 0, and the creator reads it back after the
     * task has run.
     */
    final QueryPlan[] result;
    final DocumentUpdateController owner;

    ExplainJob(DocumentUpdateController owner, Verbosity query, Namespace explainer, QueryPlan[] result) {
        this.owner = owner;
        this.query = query;
        this.explainer = explainer;
        this.result = result;
    }

    @Override
    public void execute() {
        Logger.debug(String.format(">>> running explain(%s) for %s", query, explainer));
        result[0] = explainer.explain(query);
        Logger.debug("<<< returned explain\n" + result[0].toPrettyString());
    }
}
