/*
 * Forwards focus loss of DialogCellEditorBase's Mac text to focusLost; the base removes this
 * listener while its dialog runs.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class FocusLostListener implements FocusListener
{
  final DialogCellEditorBase owner;

  FocusLostListener( DialogCellEditorBase owner ) {
    this.owner = owner;
  }

  @Override public void focusGained( FocusEvent e ) {
  }

  @Override public void focusLost( FocusEvent e ) {
    owner.focusLost();
  }
}
