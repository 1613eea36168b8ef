/*
 * Edits the alias cell of a field row. Editing is allowed only for items that report themselves
 * editable.
 */
package t3.utils.export.f.a;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.aq.TextCellEditingSupport;

class AliasEditingSupport extends TextCellEditingSupport {

  private final DocumentRecord owner;

  AliasEditingSupport(DocumentRecord owner, TableViewer viewer) {

    super(viewer);

    this.owner = owner;
  }

  @Override
  protected Object getValue(Object element) {

    return ((FieldItem) element).getAlias();
  }

  @Override
  protected void setValue(Object element, Object value) {

    // Only FieldDefinition rows store aliases, so other items are ignored. After a change, the
    // field mappings are rebuilt and then the preview is refreshed.
    if (element instanceof FieldDefinition) {
      ((FieldDefinition) element).setAlias((String) value);
      owner.updateFieldMappings();
      owner.updatePreview();
    }
  }

  @Override protected boolean canEdit(Object element) {

    return ((FieldItem) element).isEditable();
  }
}
