/*
 * Forwards a click on a category-page link to that page's onSelect callback, passing the node the
 * link represents; each link gets its own instance holding its node.
 */
package t3.utils.gui.preferences2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NodeSelectionListener extends SelectionAdapter {
   final PreferenceNode node;
   final CategoryPage section;

   NodeSelectionListener(CategoryPage section, PreferenceNode node) {
      this.section = section;
      this.node = node;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.section.onSelect.accept(this.node);
   }
}
