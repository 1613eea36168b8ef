/*
 * Regex value dialog that adds an override check box below the inherited content editor. On OK it
 * compiles the parsed pattern with java.util.regex unless the override flag is set. The flag lives
 * in the shared CaptureFlags context, so the box and okPressed read the same object. When the text
 * does not parse, the compile check is skipped and the inherited OK handling reports the error.
 */
package t3.utils.docsview.editors;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.capture.core.CaptureFlags;
import app.utils.document.FieldType;
import t3.utils.docsview.extra.editors.TypedValueDialog;
import t3.utils.format.IdFormatter;

/**
 * The value dialog of a regular expression (/pattern/options). A pattern that Java's engine
 * rejects is stored only when the override box is ticked, since the server's engine may accept it.
 */
public class MaskingReport extends TypedValueDialog
{
  final CaptureFlags editorContext;

  public MaskingReport( Shell shell, IdFormatter formatter, CaptureFlags editorContext ) {
    super(shell, FieldType.REGEX, formatter, editorContext);
    // This field hides the inherited one. A null context is replaced by a fresh CaptureFlags so
    // that isOverride() can always be called here, while the superclass keeps whatever was passed
    // in.
    this.editorContext = editorContext == null ? new CaptureFlags() : editorContext;
  }

  @Override protected Control createDialogArea( Composite parent ) {
    Composite area = (Composite) super.createDialogArea(parent);
    Button override = new Button(area, SWT.CHECK);
    override.setText("Store the pattern even if it cannot be checked here");
    override.setSelection(editorContext.isOverride());
    override.addSelectionListener(new CheckboxSelectionListener(this, override));
    return area;
  }

  @Override protected void okPressed() {
    // The && short-circuits: a failed parse skips the compile and falls through to
    // super.okPressed, which parses again and shows the error. The cast relies on the REGEX
    // editor's value being a BsonRegularExpression.
    if ( editor.applyValue() && !editorContext.isOverride() ) {
      try {
        Pattern.compile(((BsonRegularExpression) editor.getValue()).getPattern());
      } catch ( PatternSyntaxException e ) {
        MessageDialog.openError(getShell(), "Invalid regular expression", e.getMessage());
        // Returning without calling super keeps the dialog open with the pattern as typed.
        return;
      }
    }
    super.okPressed();
  }
}
