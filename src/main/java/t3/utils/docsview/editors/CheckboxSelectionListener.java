/*
 * Each selection of the given button copies its checked state into the override flag of the owning
 * MaskingReport's editing context.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxSelectionListener extends SelectionAdapter
{
  final Button button;
  final MaskingReport owner;

  CheckboxSelectionListener( MaskingReport owner, Button button ) {
    this.owner = owner;
    this.button = button;
  }

  @Override public void widgetSelected( SelectionEvent evt ) {
    owner.editorContext.setOverride(button.getSelection());
  }
}
