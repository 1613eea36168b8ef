/*
 * Boolean inline editor: the single-line text of ValidatedTextCellEditor, checked and converted by
 * a BooleanFieldGroup.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.values.BooleanFieldGroup;
import t3.utils.docsview.editors.values.FieldGroup;

/**
 * Cell editor for boolean fields.
 */
public class BooleanCellEditor extends ValidatedTextCellEditor
{
  BooleanFieldGroup handler;
  public BooleanCellEditor( Composite parent ) {
    super(parent);
  }

  /**
   * Called from the base createControl; the new group is also kept in handler.
   */
  @Override protected FieldGroup createValueHandler() {
    this.handler = new BooleanFieldGroup();
    return handler;
  }
}
