/*
 * Passes the stats node behind the owner's selected list item to a SelectionHandler whenever the
 * selection changes.
 */
package schema.stats;

import stats.histogram.StatsNode;

class SelectionForwarder implements NodeListener {
	final SelectionHandler handler;
	final DocumentRecord owner;
	
	SelectionForwarder(DocumentRecord owner, SelectionHandler handler) {
		this.owner = owner;
		this.handler = handler;
	}
	
	@Override
	public void onSelectionChanged() {
		// Needs a present selection whose user data is a StatsNode, since Optional.get throws on
		// an empty one.
		if (handler != null)
			handler.select((StatsNode)((SchemaNode)owner.selectionSource.getSelection().get()).getUserData());
	}

	@Override
	public void onRemoved() {
	}

}
