package schema.stats;

import stats.histogram.StatsNode;

/**
 * Told of the node selected in the path list.
 */
interface SelectionHandler {
	void select(StatsNode node);
}
