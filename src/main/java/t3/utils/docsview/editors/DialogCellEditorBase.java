package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.capture.core.CaptureFlags;
import t3.utils.OsUtils;
import t3.utils.shortcuts.MenuBuilder;
import t3.utils.swt.UiThread;

/**
 * Abstract base class for cell editors that open a dialog when clicked.
 * Provides common functionality for button creation, focus handling,
 * and event listeners.
 */
public abstract class DialogCellEditorBase extends DialogCellEditor implements EditorContextAware {

  /** Text control shown on Mac OS (alternative to standard text field). */
  protected Text textControl;

  /** The dialog trigger button. */
  protected Button dialogButton;

  /** Editing context. */
  protected CaptureFlags editorContext;

  /**
   * Created once by getFocusListener so the same instance is added and removed; removing a new
   * instance would leave the registered one attached.
   */
  private FocusListener focusListener;

  public DialogCellEditorBase( Composite parent ) {
    super( parent );
  }

  @Override public void setEditorContext( CaptureFlags flags ) {
    this.editorContext = flags;
  }

  @Override public CaptureFlags getEditorContext() {
    return editorContext;
  }

  /**
   * Opens the dialog safely by removing and restoring focus listeners.
   *
   * @param cbl the control to use as parent for the dialog
   * @return the dialog result
   */
  protected final Object openDialogBox( Control cbl ) {
    // The listener is detached while the dialog runs, because the dialog takes focus from the text
    // control and focusLost would end the edit. Off Mac, textControl is null and nothing is
    // detached.
    if ( null != textControl ) {
      textControl.removeFocusListener( getFocusListener() );
    }
    Object rc = runDialog( cbl );
    if ( null != textControl ) {
      textControl.addFocusListener( getFocusListener() );
    }
    return rc;
  }

  /**
   * Creates and runs the dialog for this cell type.
   *
   * @param cbl the control to use as parent for the dialog
   * @return the result of the dialog
   */
  protected abstract Object runDialog( Control cbl );

  /**
   * Only off Mac does the button get a traverse listener; on Mac the text control gets one
   * instead.
   */
  @Override protected Button createButton( Composite parent ) {
    dialogButton = super.createButton( parent );
    if ( OsUtils.isMac() ) {
      return dialogButton;
    }
    dialogButton.addTraverseListener( new ButtonTraverseListener(this) );
    return dialogButton;
  }

  /**
   * On Mac the cell shows a read-only Text that holds keyboard focus, with Space pressing the
   * dialog button and Esc cancelling. Elsewhere the default DialogCellEditor contents are used.
   */
  @Override protected Control createContents( Composite cell ) {
    if ( !OsUtils.isMac() ) {
      return super.createContents( cell );
    }

    textControl = new Text( cell, SWT.NONE );
    textControl.setFont( cell.getFont() );
    textControl.setBackground( cell.getBackground() );
    textControl.setEditable( false ); // Make Mac Text unselectable
    textControl.setDoubleClickEnabled( false ); // Prevent double-click selection
    textControl.addTraverseListener( new TextTraverseListener(this) );

    MenuBuilder menuBuilder = new MenuBuilder();
    menuBuilder.onKey( SWT.SPACE ).perform( () -> UiThread.press( dialogButton ) );
    menuBuilder.onKey( SWT.ESC ).perform( () -> fireCancelEditor() );
    textControl.addKeyListener( menuBuilder.toKeyListener() );

    return textControl;
  }

  @Override protected void updateContents( Object value ) {
    if ( OsUtils.isMac() ) {
      // A null value is shown as empty text instead of "null".
      if ( null == value ) {
        textControl.setText( "" );
      } else {
        textControl.setText( value.toString() );
      }
    } else {
      super.updateContents( value );
    }
  }

  @Override protected void doSetFocus() {
    if ( OsUtils.isMac() ) {
      textControl.setFocus();
      // The listener is added only after focus is set; deactivate and openDialogBox remove it
      // again.
      textControl.addFocusListener( getFocusListener() );
    } else {
      super.doSetFocus();
    }
  }

  private FocusListener getFocusListener() {
    if ( null == focusListener ) {
      focusListener = new FocusLostListener(this);
    }
    return focusListener;
  }

  /** Reached from the focus listener of the Mac text. */
  @Override protected void focusLost() {
    super.focusLost();
  }

  @Override public void deactivate() {
    // The control may already be disposed when the editor is deactivated, and removing a listener
    // from a disposed widget throws.
    if ( textControl != null && ! textControl.isDisposed() ) {
      textControl.removeFocusListener( getFocusListener() );
    }
    super.deactivate();
  }
}
