/*
 * Forwards a mouse double-click to the owning panel's openItem, so double-clicking opens the item.
 */
package t3.utils.export.f;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {

  private final ItemListPanel owner;

  DoubleClickListener(ItemListPanel owner) {

    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {

    owner.openItem();
  }
}
