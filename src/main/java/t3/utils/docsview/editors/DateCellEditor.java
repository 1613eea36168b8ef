package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.values.DateFieldGroup;
import t3.utils.docsview.editors.values.FieldGroup;

/**
 * Cell editor for date fields.
 * <p>
 * Uses generic text editor with date formatting validation.
 */
public class DateCellEditor extends ValidatedTextCellEditor
{
  public DateCellEditor( Composite parent ) {
    super(parent);
  }
  /**
   * DateFieldGroup parses and formats; text that does not parse keeps the original value.
   */
  @Override protected FieldGroup createValueHandler() {
    return new DateFieldGroup();
  }
}
