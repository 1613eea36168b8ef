/*
 * Routes a widget selection event to the document record's activateSelection, the same action the
 * double-click listeners trigger.
 */
package t3.utils.export.f.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActivateSelectionListener extends SelectionAdapter {

  private final DocumentRecord owner;

  ActivateSelectionListener(DocumentRecord owner) {

    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {

    owner.activateSelection();
  }
}
