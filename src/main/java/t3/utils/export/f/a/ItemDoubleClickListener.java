/*
 * Double-clicking activates the document record's current selection, like the other double-click
 * listeners here.
 */
package t3.utils.export.f.a;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ItemDoubleClickListener extends MouseAdapter {

  private final DocumentRecord owner;

  ItemDoubleClickListener(DocumentRecord owner) {

    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {

    owner.activateSelection();
  }
}
