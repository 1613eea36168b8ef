/*
 * Contract for a selectable list of SchemaNode items whose listeners hear about changes.
 */
package schema.stats;

import java.util.List;
import java.util.Optional;

public interface NodeListModel {
	List getChildren();
	Optional getSelection();
	void setSelection(SchemaNode selection);
	void addListener(NodeListener listener);
	default int getPageSize() {
		return 6;
	}
}
