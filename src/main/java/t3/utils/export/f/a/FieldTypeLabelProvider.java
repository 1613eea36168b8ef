/*
 * Shows a field's target type by its description, or as Autodetect when the type is UNDEFINED.
 */
package t3.utils.export.f.a;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.FieldType;

public class FieldTypeLabelProvider extends ColumnLabelProvider {

  @Override
  public String getText(Object element) {

    FieldType fieldType = ((FieldItem) element).getFieldType();

    return fieldType == FieldType.UNDEFINED
        ? "Autodetect" : fieldType.getDescription();

  }
}
