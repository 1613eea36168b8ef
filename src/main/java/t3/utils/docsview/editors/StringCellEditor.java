/*
 * Inline cell editor bound to FieldType.STRING; it overrides nothing, so all its behaviour comes
 * from DialogInlineCellEditor.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;

/**
 * Cell editor for strings; its "..." button opens the string dialog for long or multi-line text.
 */
public class StringCellEditor extends DialogInlineCellEditor
{
  public StringCellEditor( Composite parent ) {
    super(parent, FieldType.STRING);
  }
}
