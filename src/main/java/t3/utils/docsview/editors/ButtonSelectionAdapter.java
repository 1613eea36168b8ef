/*
 * On button selection, tells the owning StringValueDialog's dialog panel to apply its current
 * value.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionAdapter extends SelectionAdapter
{
  final StringValueDialog owner;

  ButtonSelectionAdapter( StringValueDialog owner ) {
    this.owner = owner;
  }

  @Override public void widgetSelected( SelectionEvent e ) {
    owner.dialogPanel.applyValue();
  }
}
