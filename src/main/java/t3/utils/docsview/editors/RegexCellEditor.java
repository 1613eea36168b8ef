/*
 * Inline cell editor for REGEX values whose text is parsed and formatted by a RegexFieldGroup that
 * createValueHandler builds fresh for each editor.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.values.FieldGroup;
import t3.utils.docsview.editors.values.RegexFieldGroup;
import app.utils.document.FieldType;

/**
 * Cell editor for regular expressions as /pattern/options; its "..." button opens the regex dialog.
 */
public class RegexCellEditor extends DialogInlineCellEditor
{
  public RegexCellEditor( Composite parent ) {
    super(parent, FieldType.REGEX);
  }

  @Override protected FieldGroup createValueHandler() {
    return new RegexFieldGroup();
  }
}
