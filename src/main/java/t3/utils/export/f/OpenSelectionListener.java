/*
 * Turns a selection event, such as a button press, into a call to the source selection panel's
 * openSelection.
 */
package t3.utils.export.f;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter {

  private final SourceSelectionPanel owner;

  OpenSelectionListener(SourceSelectionPanel owner) {

    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    owner.openSelection();
  }
}
