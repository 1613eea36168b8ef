/*
 * Mutable row model for one source column in the SQL import fields table. The column name, SQL
 * type and primary key flag are fixed at construction. Inclusion, alias and target field type can
 * change.
 */
package t3.utils.export.f.a;

import t3.sqlnosql.schema.SqlType2;
import app.utils.document.FieldType;

/**
 * Holds the data for a row in the table sources table
 */
class FieldDefinition implements FieldItem {

  private boolean included;
  private final boolean primaryKey;
  private final String fieldName;
  private final SqlType2 sqlType;
  private String alias;
  private FieldType fieldType;

  public FieldDefinition(
      boolean included,
      boolean primaryKey,
      String fieldName,
      SqlType2 sqlType,
      String alias,
      FieldType fieldType
  ) {

    this.included = included;
    this.primaryKey = primaryKey;
    this.fieldName = fieldName;
    this.sqlType = sqlType;
    this.alias = alias;
    this.fieldType = fieldType;
  }

  /**
   * Always editable, unlike ReadOnlyFieldItem, so the alias and type editors accept these rows.
   */
  @Override public boolean isEditable() {
    return true;
  }

  @Override
  public boolean isIncluded() {

    return included;
  }

  public void setIncluded(boolean included) {

    this.included = included;
  }

  @Override
  public boolean isPrimaryKey() {

    return primaryKey;
  }

  @Override
  public String getFieldName() {

    return fieldName;
  }

  @Override
  public SqlType2 getSqlType() {

    return sqlType;
  }

  @Override
  public String getAlias() {

    return alias;
  }

  /**
   * Setting the alias or field type here does not itself update anything else. The editing
   * supports call updateFieldMappings and updatePreview after each set.
   */
  public void setAlias(String aliasName) {

    this.alias = aliasName;
  }

  @Override
  public FieldType getFieldType() {

    return fieldType;
  }

  public void setFieldType(FieldType fieldType) {

    this.fieldType = fieldType;
  }
}
