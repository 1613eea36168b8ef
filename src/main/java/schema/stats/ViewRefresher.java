/*
 * Redraws the target view after any selection or children change; removal leaves it untouched.
 */
package schema.stats;

class ViewRefresher implements NodeListener {
	final RefreshableView target;

	ViewRefresher(RefreshableView target) {
		this.target = target;
	}

	@Override
	public void onSelectionChanged() {
		target.refresh();
	}
	
	@Override
	public void onChildrenChanged() {
		target.refresh();
	}

}
