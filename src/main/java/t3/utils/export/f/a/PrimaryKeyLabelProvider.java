/*
 * Labels a field by its name and prefixes primary key columns with an asterisk, so id becomes "*
 * id". Those columns also get a PRIMARY KEY tooltip.
 */
package t3.utils.export.f.a;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class PrimaryKeyLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(Object element) {

    final var item = (FieldItem) element;
    return item.isPrimaryKey() ? ("* " + item.getFieldName()) : item.getFieldName();
  }

  @Override
  public String getToolTipText(Object element) {

    return ((FieldItem) element).isPrimaryKey() ? "PRIMARY KEY" : super.getToolTipText(element);
  }
}
