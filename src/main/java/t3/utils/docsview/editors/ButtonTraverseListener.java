package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Keeps Escape and Return on the editor's button from closing the window, so that they reach the
 * editor's own key handling (Escape cancels the edit, Return opens the dialog).
 */
class ButtonTraverseListener implements TraverseListener
{
  final DialogCellEditorBase owner;

  ButtonTraverseListener( DialogCellEditorBase owner ) {
    this.owner = owner;
  }

  @Override public void keyTraversed( TraverseEvent e ) {
    if ( e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN ) {
      e.doit = false;
    }
  }
}
