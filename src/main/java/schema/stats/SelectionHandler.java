/*
 * Lets node lists hand the chosen statistics node to a view.
 */
package schema.stats;

import stats.histogram.StatsNode;

/** Shows the node chosen in a node list. */
interface SelectionHandler {
	void select(StatsNode node);
}
