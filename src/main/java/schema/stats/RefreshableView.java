package schema.stats;

/**
 * A view that shows its model again.
 */
interface RefreshableView {
	void refresh();
}
