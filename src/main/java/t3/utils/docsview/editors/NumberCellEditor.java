/*
 * Inline editor for all four numeric field types; NumberFieldGroup validates and converts the
 * text.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.values.FieldGroup;
import t3.utils.docsview.editors.values.NumberFieldGroup;

/**
 * Cell editor for numeric fields.
 */
public class NumberCellEditor extends ValidatedTextCellEditor
{
  public NumberCellEditor( Composite parent ) {
    super(parent);
  }

  @Override protected FieldGroup createValueHandler() {
    return new NumberFieldGroup();
  }
}
