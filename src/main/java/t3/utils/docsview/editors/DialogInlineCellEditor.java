/*
 * A validated single-line text editor with a visible "..." button that opens the type's
 * ValueDialog. It applies the dialog's result, or cancels the edit if the dialog is not confirmed.
 * Focus loss from the text is checked later and ignored while the button is involved, so pressing
 * the button doesn't end the edit first.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.capture.core.CaptureFlags;
import t3.utils.OsUtils;
import app.utils.document.FieldType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;

public class DialogInlineCellEditor extends ValidatedTextCellEditor implements EditorContextAware {
  protected final FieldType fieldType;
  /**
   * Set when the button is pressed and cleared later. On Mac it is the only signal focusLost uses
   * to keep editing alive.
   */
  protected boolean dialogOpened = false;
  private CaptureFlags editorContext;

  public DialogInlineCellEditor(Composite cell, FieldType fieldType) {
    super(cell);
    this.fieldType = fieldType;
  }

  @Override
  public void setEditorContext( CaptureFlags editorContext ) {
    this.editorContext = editorContext;
  }

  @Override
  public CaptureFlags getEditorContext() {
    return editorContext;
  }

  @Override
  protected Control createControl( Composite cell ) {
    Control control = super.createControl(cell);
    text.addFocusListener( new FocusLostAdapter(this) );

    // Replaces the base layout data, which gave the button a zero width hint, so the button now
    // takes its natural width.
    dialogButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
      .grab(false, true).build());
    dialogButton.setVisible(true);
    dialogButton.addListener( SWT.KeyDown, e -> {
      if ( SWT.ESC == e.character ) {
        fireCancelEditor();
      }
    });

    dialogButton.addListener( SWT.Selection, e -> {
      dialogOpened = true;
      ValueDialog dlg = CellEditorFactory.createValueDialog( fieldType, cell.getShell(), editorContext );
      if ( dlg == null ) {
        cell.getDisplay().asyncExec( () -> dialogOpened = false );
        return;
      }
      dlg.setInitialValue( getValue() );
      if ( 0 == dlg.open() ) {
        // setValue stores the result as originalValue, so applying still yields the dialog's value
        // even if its formatted text fails to parse back.
        setValue( dlg.getResult() );
        fireApplyEditorValue();
      } else {
        fireCancelEditor();
      }
      // Cleared once any pending focus check has run, so later edits handle focus loss again.
      cell.getDisplay().asyncExec( () -> dialogOpened = false );
    });
    return control;
  }

  @Override
  protected void focusLost() {
    Display dsp = Display.getCurrent();
    // Deferred until focus has settled. The checks cover the Display or this editor being disposed
    // in the meantime.
    dsp.asyncExec(() -> {
      if ( dsp.isDisposed() || UiThread.isDisposed( getControl() ) ) {
        return;
      }
      if ( OsUtils.isMac() ) {
        if ( ! dialogOpened ) {
          super.focusLost();
        }
      } else if ( dsp.getFocusControl() != this.dialogButton ) {
        super.focusLost();
      }
    } );
  }
}
