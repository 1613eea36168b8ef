/*
 * Turns the children of a StatsNode into SchemaNode list items, each with a text description, and
 * keeps the current selection. rebuild first reconciles a cached list of stats nodes with the
 * root's children. It then builds one item per FieldNode or non-root TypeStats and stores the
 * stats node as that item's user data. Listeners registered through addListener are told after the
 * selection changes or the list is rebuilt.
 */
package schema.stats;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import stats.histogram.FieldNode;
import stats.histogram.TypeStats;
import stats.histogram.StatsNode;
import app.utils.docsview.IconRegistry;

class PathListModel implements NodeListModel {
	/**
	 * Held in a HashSet, so adding the same listener twice registers it once, and notification
	 * order is unspecified.
	 */
	private final Set listeners;
	private List children;
	private SchemaNode selection;
	/**
	 * Stats nodes the items are built from; this can hold more entries than the root currently
	 * has, see syncChildren.
	 */
	private final List cachedItems; 
	final DocumentRecord owner;

	PathListModel(DocumentRecord owner) {
		this.owner = owner;
		this.listeners = new HashSet();
		this.children = Collections.EMPTY_LIST;		
		this.cachedItems = new ArrayList();
	}

	@Override
	public List getChildren() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public int getPageSize() {
		return 10;
	}

	@Override
	public Optional getSelection() {
		return Optional.ofNullable(selection);
	}

	@Override
	public void setSelection(SchemaNode selection) {
		// Identity check: re-selecting the node that is already selected fires no event.
		if (selection == this.selection) {
			return;
		}
		this.selection = selection;
		notifyListeners((Consumer<NodeListener>) NodeListener::onSelectionChanged);
	}

	private void notifyListeners(Consumer consumer) {
		listeners.forEach(consumer);
	}

	@Override
	public void addListener(NodeListener listener) {
		listeners.add(listener);
	}

	public void rebuild(StatsNode root) {
		var perc = NumberFormat.getPercentInstance();
		var newChildren = new ArrayList();
		// Two fraction digits, so 0.1234 is shown as 12.34%, with the exact symbols set by the
		// default locale.
		perc.setMinimumFractionDigits(2);
		perc.setMaximumFractionDigits(2);
		syncChildren(root.getChildNodes());
		for (int i = 0; i < cachedItems.size(); i++) {
			var child = (StatsNode)cachedItems.get(i);
			SchemaNode childNode = null;
			if (child instanceof FieldNode) {
				var childField = (FieldNode)child;
				childNode = new SchemaNode(DocumentRecord.display(childField.getName()));
				String desc;
				if (childField.isRoot()) {
					desc = "This is the root document.";
				}
				else {
					desc = "Path: '"+ DocumentRecord.display(childField.getPath())+"'\n";
					// Fields directly under the root get no in-parent line, only the path and the
					// global probability.
					if (!childField.getParentField().isRoot())
						desc += "Probability inside parent '"+DocumentRecord.display(childField.getParentField().getName())+"':"+perc.format(childField.getParentRatio())+"\n";
					desc += "Global Probability: "+perc.format(childField.getGlobalProbability())+"\n";
				}
			childNode.setDescription(desc);
			}
			else if (child instanceof TypeStats) {
				var childTyp = (TypeStats)child;
				FieldNode childField = childTyp.getOwnerField();
				// Types owned by the root field are left out of the list.
				if (childField.isRoot())
					continue;
				childNode = new SchemaNode();
				IconRegistry.instance().lookup(childTyp.getImageKey()).ifPresent(childNode::setIcon);
				// A type's global probability is its type probability times the field's global
				// probability, e.g. 0.5 × 0.8 gives 40.00%.
				String desc = "Path: '"+DocumentRecord.display(childField.getPath())+"' ("+childTyp.getTypeName()+")\n" +
						"Probability for '"+DocumentRecord.display(childField.getName())+"' being of type '"+childTyp.getTypeName()+"': "+perc.format(childTyp.getTypeProbability()) + "\n" + 
						"Global Probability: "+perc.format(childTyp.getTypeProbability() * childField.getGlobalProbability());
				childNode.setDescription(desc);
			}
			else {
				continue;
			}
			// The item for the root itself becomes the selection; the field is set directly, so no
			// onSelectionChanged event is sent.
			if (child == root) {
				selection = childNode;
			}
			childNode.setUserData(child);
			newChildren.add(childNode);
		}
		this.children = Collections.unmodifiableList(newChildren);
		notifyListeners((Consumer<NodeListener>) NodeListener::onChildrenChanged);
	}

	// Keeps the cached list when the new one is a prefix of it, otherwise replaces it
	private void syncChildren(List newChildren) {
		// Example: cached [a,b,c] with new [a,b] keeps [a,b,c]; new [a,x] clears the cache, which
		// the next check then fills with [a,x]; cached [a] with new [a,b] is replaced outright.
		if (cachedItems.size() > newChildren.size()) {
			for (int i = 0; i < newChildren.size(); i++) {
				if (newChildren.get(i) != cachedItems.get(i)) {
					cachedItems.clear();
					break;
				}
			}
		}
		if (cachedItems.size() <= newChildren.size()) {
			cachedItems.clear();
			cachedItems.addAll(newChildren);
		}
	}

}
