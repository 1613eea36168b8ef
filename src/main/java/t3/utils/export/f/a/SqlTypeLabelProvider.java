/*
 * Shows a field's SQL type as text, or an empty cell when the item has none, as read-only items
 * do.
 */
package t3.utils.export.f.a;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.sqlnosql.schema.SqlType2;

public class SqlTypeLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(Object element) {

    SqlType2 sqlType = ((FieldItem) element).getSqlType();

    return sqlType != null ? sqlType.toString() : "";
  }
}
