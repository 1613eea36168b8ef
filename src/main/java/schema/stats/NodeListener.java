/*
 * Callbacks for list model events; each defaults to doing nothing, so implementers override only
 * the ones they need.
 */
package schema.stats;

public interface NodeListener {
	default void onSelectionChanged() { 
	}
	
	default void onRemoved() { 
	}
	
	default void onChildrenChanged() { 
	}

}
