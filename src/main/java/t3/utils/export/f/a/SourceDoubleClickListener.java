/*
 * A double-click activates the document record's current selection, as the other double-click
 * listeners do.
 */
package t3.utils.export.f.a;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SourceDoubleClickListener extends MouseAdapter {

  private final DocumentRecord owner;

  SourceDoubleClickListener(DocumentRecord owner) {

    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {

    owner.activateSelection();
  }
}
