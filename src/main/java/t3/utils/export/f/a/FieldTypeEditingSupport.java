/*
 * Combo box editor for a field's target type. It offers the types in
 * SelectSQLOptions.importFieldTypes and is editable only for editable items.
 */
package t3.utils.export.f.a;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.sqlnosql.SelectSQLOptions;
import t3.utils.aq.ComboBoxEditingSupport;
import app.utils.document.FieldType;

class FieldTypeEditingSupport extends ComboBoxEditingSupport {

  private final DocumentRecord owner;

  FieldTypeEditingSupport(DocumentRecord owner, ColumnViewer viewer) {

    super(viewer);

    this.owner = owner;
  }

  @Override
  protected boolean canEdit(Object element) {

    return ((FieldItem) element).isEditable();
  }

  @Override
  protected String getTypeLabel(FieldType fieldType) {

    // UNDEFINED is labelled Autodetect, and other types use toString here, while
    // FieldTypeLabelProvider shows getDescription.
    return fieldType == FieldType.UNDEFINED ? "Autodetect" : fieldType.toString();
  }

  @Override
  protected FieldType getSelectedFieldType(Object element) {

    return ((FieldItem) element).getFieldType();
  }

  @Override
  protected void setSelectedFieldType(Object element, FieldType fieldType) {

    // Only FieldDefinition rows change. Each change rebuilds the field mappings and refreshes the
    // preview.
    if (element instanceof FieldDefinition) {
      ((FieldDefinition) element).setFieldType(fieldType);
      owner.updateFieldMappings();
      owner.updatePreview();
    }
  }

  @Override
  protected FieldType[] getFieldTypes(Object element) {

    // A new array is built on each call, so the choices follow the collection's current contents.
    return (FieldType[]) SelectSQLOptions.importFieldTypes.toArray(new FieldType[0]);
  }
}
