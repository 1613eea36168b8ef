/*
 * A FieldItem view over an existing SqlFieldMapper. Name, alias and type come from the mapper. The
 * item is never editable, always included, never a primary key and has no SQL type.
 */
package t3.utils.export.f.a;

import t3.sqlnosql.schema.SqlType2;
import t3.sqlnosql.e.SqlFieldMapper;
import app.utils.document.FieldType;

class ReadOnlyFieldItem implements FieldItem {

  private final MappedFieldSource adapter;
  private final SqlFieldMapper fieldInfo;

  ReadOnlyFieldItem(MappedFieldSource adapter, SqlFieldMapper fieldInfo) {

    this.adapter = adapter;
    this.fieldInfo = fieldInfo;
  }

  @Override
  public boolean isEditable() {

    return false;
  }

  @Override
  public boolean isIncluded() {

    return true;
  }

  @Override
  public boolean isPrimaryKey() {

    return false;
  }

  @Override
  public String getFieldName() {

    return fieldInfo.getSourceColumn();
  }

  @Override
  public SqlType2 getSqlType() {

    // A null SQL type makes SqlTypeLabelProvider show an empty cell.
    return null;
  }

  @Override
  public String getAlias() {

    return fieldInfo.getTargetField();
  }

  @Override
  public FieldType getFieldType() {

    return fieldInfo.getTargetType();
  }
}
