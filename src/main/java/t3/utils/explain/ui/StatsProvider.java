/*
 * Lets a node supply the PlannerPlan stats that apply to it.
 */
package t3.utils.explain.ui;

public interface StatsProvider {
	PlannerPlan getStats();
}
