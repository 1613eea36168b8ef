/*
 * Adapts a FieldItem to SqlFieldMapper. The source column is the field name, the target field is
 * the alias and the target type is the field type, each read from the item on every call.
 */
package t3.utils.export.f.a;

import t3.sqlnosql.e.SqlFieldMapper;
import app.utils.document.FieldType;

class FieldItemMapper implements SqlFieldMapper {

  final FieldItem fieldItem;
  final DocumentRecord owner;

  FieldItemMapper(DocumentRecord owner, FieldItem fieldItem) {

    this.owner = owner;
    this.fieldItem = fieldItem;
  }

  @Override public String getSourceColumn() {

    return this.fieldItem.getFieldName();
  }

  @Override public FieldType getTargetType() {
    return this.fieldItem.getFieldType();
  }

  @Override public String getTargetField() {
    return fieldItem.getAlias();
  }
}
