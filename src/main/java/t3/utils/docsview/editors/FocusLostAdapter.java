/*
 * Forwards the inline text's focus loss to DialogInlineCellEditor.focusLost, which decides later
 * whether editing ends.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostAdapter extends FocusAdapter
{
  final DialogInlineCellEditor owner;

  FocusLostAdapter( DialogInlineCellEditor owner ) {
    this.owner = owner;
  }

  @Override public void focusLost( FocusEvent e ) {
    owner.focusLost();
  }

}
