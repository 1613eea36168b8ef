package t3.utils.export.f.a;

import t3.sqlnosql.schema.SqlType2;
import app.utils.document.FieldType;

/**
 * One row of the SQL import fields table. Editable and read-only rows both implement it.
 */
public interface FieldItem {

  /**
   * Indicates whether this item is editable.
   */
  boolean isEditable();

  /**
   * Indicates whether the field is included.
   */
  boolean isIncluded();

  /**
   * Indicates whether the field is a primary key.
   */
  boolean isPrimaryKey();

  /**
   * Gets the name of the field.
   */
  String getFieldName();

  /**
   * Gets the SQL type of the field.
   */
  SqlType2 getSqlType();

  /**
   * Gets the alias of the field.
   */
  String getAlias();

  /**
   * Returns the field type of the field.
   */
  FieldType getFieldType();
}
