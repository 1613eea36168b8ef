/*
 * Double-clicking calls activateSecondarySelection, not activateSelection, on the document record.
 */
package t3.utils.export.f.a;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SecondaryDoubleClickListener extends MouseAdapter {

  private final DocumentRecord owner;

  SecondaryDoubleClickListener(DocumentRecord owner) {

    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {

    owner.activateSecondarySelection();
  }
}
