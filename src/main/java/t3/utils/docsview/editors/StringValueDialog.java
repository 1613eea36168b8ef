/*
 * String value dialog that passes a fresh IdFormatter to the shared typed dialog and keeps the
 * content editor it creates in dialogPanel.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.capture.core.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.docsview.editors.fields.ContentEditor;
import t3.utils.docsview.extra.editors.TypedValueDialog;
import t3.utils.format.IdFormatter;

/**
 * Edits a string in a multi-line text.
 */
public class StringValueDialog extends TypedValueDialog
{
  ContentEditor dialogPanel;

  public StringValueDialog( Shell shell, CaptureFlags editorContext ) {
    super(shell, FieldType.STRING, new IdFormatter(), editorContext);
  }

  @Override protected Control createDialogArea( Composite parent ) {
    Control area = super.createDialogArea(parent);
    // The editor field is set only inside super.createDialogArea, so this copy must come after
    // that call; before it, dialogPanel is null.
    dialogPanel = editor;
    return area;
  }
}
