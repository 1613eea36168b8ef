/*
 * Turns two import settings into the callbacks used while mapping columns. The null handler either
 * adds a NULL field or adds nothing. The error handler either throws, or logs a warning and adds
 * nothing. Both lambdas read the final flags, so one SqlMapper behaves the same way for every row
 * it handles.
 */
package t3.sqlnosql;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.sqlnosql.mapping.SqlFieldMapper;

/**
 * What a SQL import does with a NULL column (leave the field out, or write null) and with a value
 * that can't be converted to the field's type (fail the import, or leave the field out).
 */
public class SqlMapper {

    public interface NullHandler {
        void process(SqlFieldMapper mapper, Consumer<DocumentNode> fields);
    }

    public interface ErrorHandler {
        void handleBadField(Consumer<DocumentNode> fields, SqlFieldMapper mapper, String column, Exception error);
    }

    private final boolean writeNulls;
    private final boolean failOnBadValue;

    public SqlMapper(boolean writeNulls, boolean failOnBadValue) {
        this.writeNulls = writeNulls;
        this.failOnBadValue = failOnBadValue;
    }

    public NullHandler getNullHandler() {
        return (mapper, fields) -> {
            if (writeNulls) {
                // The field is named by the mapper's getName, which defaults to the field name,
                // and carries a null value.
                fields.accept(new DocumentNode(mapper.getName(), FieldType.NULL, null));
            }
        };
    }

    public ErrorHandler getErrorHandler() {
        return (fields, mapper, column, error) -> {
            if (failOnBadValue) {
                throw new t3.utils.export.masking.MaskableField("Column " + column + " cannot be written as " + mapper.getFieldType() + ": " + error.getMessage(), error);
            }
            // Nothing is passed to fields, so the document lacks this column's field.
            Logger.warn("Column {} left out: {}", column, error.getMessage());
        };
    }
}
