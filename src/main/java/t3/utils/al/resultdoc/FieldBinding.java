package t3.utils.al.resultdoc;

import t3.utils.querymodel.ColumnNode;
import app.utils.document.FieldType;
import t3.sqlnosql.mapping.SqlFieldMapper;

/**
 * Binds a column node to the key under which its value is placed in the resulting document.
 */
class FieldBinding implements SqlFieldMapper {

    final ColumnNode source;
    final String fieldName;

    /**
     * Creates a new {@link FieldBinding} that extracts the values of <i>column</i> and inserts it into the resulting 
     * document under the key defined by <i>fieldName</i>.
     * @param column
     * @param fieldName
     */
    FieldBinding(ColumnNode column, String fieldName) {
        this.source = column;
        this.fieldName = fieldName;
    }

    @Override
    public String getColumnName() {
        // Rows are read by the column's label; fieldName only decides the key under which the
        // value is placed in the document.
        return source.getColumnLabel();
    }

    @Override
    public FieldType getFieldType() {
        return source.getType();
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

}
