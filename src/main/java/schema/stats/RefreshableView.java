/*
 * Lets a model or listener redraw a view without knowing its concrete type.
 */
package schema.stats;

/** A view that redraws itself from its model. */
interface RefreshableView {
	void refresh();
}
