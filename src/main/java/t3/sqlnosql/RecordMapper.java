/*
 * Turns one SQL result row into a document. Each field mapping is matched by column name to a row
 * value, converted to the mapping's field type and collected as a node, and the nodes are then
 * built into a Document2. SQL NULLs go through the SqlMapper's null handler and conversion
 * failures through its error handler, so one bad field does not stop the row. ColumnValueVisitor
 * uses the dialect held here when reading timestamps.
 */
package t3.sqlnosql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.keys.InstantExtractor;
import t3.sqlnosql.mapping.SqlFieldMapper;
import t3.sqlnosql.schema.ResultLayout;
import t3.sqlnosql.schema.ResultValue;
import app.utils.document.Document2;
import app.utils.document.DocumentFieldWriter;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.export.errors.DocumentException;
import t3.utils.doctransfer.ExportException;
import t3.utils.export.errors.MappingException;

public final class RecordMapper {
    final InstantExtractor dialect;

    public RecordMapper(InstantExtractor dialect) {
        this.dialect = dialect;
    }

    public Document2 toDocument(ResultLayout layout, SqlMapper sqlMapper, List<SqlFieldMapper> sqlFieldMappers) throws ExportException, DocumentException, MappingException {
        try {
            // Maps column name to index; if two columns share a name, the later index wins.
            final Map<String, Integer> colIdx = new HashMap<>();

            final ResultValue[] colValues = layout.getValues();
            for (int i = 0; i < colValues.length; i++) {
                colIdx.put(layout.columnName(i), i);
            }

            final List<DocumentNode> nodes = new ArrayList<>(colValues.length);
            final List<String> missingColumns = new ArrayList<>();
            for (final SqlFieldMapper mapper : sqlFieldMappers) {
                // Missing columns are collected rather than thrown at once, so the error names
                // every absent column.
                if (!colIdx.containsKey(mapper.getColumnName())) {
                    missingColumns.add(mapper.getColumnName());
                    continue;
                }

                final Integer dataColumnIdx = colIdx.get(mapper.getColumnName());
                // A null slot in the values array, unlike an SQL NULL, skips the mapping without
                // adding a node.
                if (colValues[dataColumnIdx] == null) continue;
                final ResultValue dataColumn = colValues[dataColumnIdx];
                final String colName = layout.columnName(dataColumnIdx);

                if (colValues[dataColumnIdx].isWasNull()) {
                    // The null handler decides what, if anything, to add through nodes::add.
                    sqlMapper.getNullHandler().process(mapper, nodes::add);
                } else {
                    try {
                        nodes.add(new DocumentNode(mapper.getName(), mapper.getFieldType(), convertValue(dataColumn, mapper.getFieldType())));
                    } catch (Exception ex) {
                        sqlMapper.getErrorHandler().handleBadField(
                                nodes::add, mapper, colName, ex);
                    }
                }
            }

            if (!missingColumns.isEmpty()) {
                // Thrown only after the loop, so any nodes already converted are discarded.
                throw new RuntimeException("The following columns are unavailable: " + String.join(", ", missingColumns));
            }

            return new DocumentFieldWriter(sqlMapper).build(nodes);
        } catch (Exception ex) {
            Logger.warn(ex);
            // Logged as a warning and rethrown unchanged; precise rethrow lets the declared
            // checked exceptions stand.
            throw ex;
        }
    }

    private Object convertValue(ResultValue resultValue, FieldType fieldType) {
        // The destination field type picks the converter and the value's own type picks the visit
        // method, so both sides shape the result.
        final ValueConverter converter = ValueConverter.forType(fieldType);
        return resultValue.getValueType().visit(new ColumnValueVisitor(this, converter, resultValue));
    }

}
