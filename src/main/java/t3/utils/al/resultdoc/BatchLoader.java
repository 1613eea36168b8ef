package t3.utils.al.resultdoc;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import t3.sqlnosql.ColumnRef;
import t3.sqlnosql.schema.ResultRow;
import t3.utils.querymodel.ColumnPair;

/**
 * Loads the join target rows for a list of contexts in one query and hands each record to the
 * bindings whose key values match it.
 */
class BatchLoader {

    final String fieldName;                // name of the source row within each context
    final ColumnRef table;
    final List<ColumnPair> columns;
    final Set keys;

    final List<RowContext> contexts;

    // one binding per context
    final List<RowBinding> rowBindings;
    // bindings indexed by their key values
    private final Multimap<Map, RowBinding> groupIndex;

    /**
     * Create a querier for rows in join target and its associated fields
     *
     * @param fieldName name of the source row in the contexts
     * @param table table to query
     * @param columns column pairs of the join
     * @param keys columns to select
     * @param contexts contexts to bind
     */
    public BatchLoader(String fieldName, ColumnRef table, List<ColumnPair> columns,
            Set keys, List<RowContext> contexts) {
        this.fieldName = fieldName;
        this.table = table;
        this.columns = columns;
        this.keys = keys;
        this.contexts = contexts;

        this.rowBindings = contexts.stream()
                .map(ctx -> new RowBinding(this, ctx))
                .collect(Collectors.toList());

        this.groupIndex = HashMultimap.create();

        // map join contracts of each binding
        for (RowBinding binder : rowBindings) {
            // Contexts with equal key values share one index key, so a single fetched record is
            // attached to all of them.
            groupIndex.put(binder.values, binder);
        }

    }

    public List collectKeyLists() {

        // list of tuples describing all the records to search for
        List tuples = new ArrayList<>();

        // filter lists of field values by non-null rows
        for (RowContext con : contexts) {
            // Contexts without a source row send no tuple; duplicate tuples from contexts with
            // equal keys are sent once per context.
            if (con.getSource(fieldName) == null) {
                continue;
            }

            // Cells are passed, not raw values; QueryRunner reads each value when building
            // parameters.
            List value = (List) columns.stream().map(c -> con.getSource(fieldName).getCell(c.getParentColumn()))
                    .collect(Collectors.toList());

            tuples.add(value);
        }

        return tuples;
    }

    void load(QueryRunner qr) {

        // Tuple order follows columns, so the i-th child column is filtered by the i-th parent
        // cell.
        List fetchKeys = (List) columns.stream()
                .map(ColumnPair::getChildColumn)
                .collect(Collectors.toList());

        List subList = qr.executeQuery(
                table,
                List.copyOf(keys),
                fetchKeys,
                collectKeyLists()
        );

        for (Object value : subList) {
            attachRecord(((ResultRow) value));
        }

    }

    /**
     * Once a set of values has been fetched, this method performs a set of joins with rows in the current batch
     *
     * @param record single row to assign
     */
    private void attachRecord(ResultRow record) {

        // collect the key values of this record under the names of the source columns
        Map valueSet = new HashMap<>();

        for (ColumnPair sp : columns) {
            // Child values are stored under parent column names so this map equals the one
            // RowBinding built; equality follows the values' equals, e.g. Integer 5 never equals
            // Long 5.
            valueSet.put(sp.getParentColumn(), record.getCell(sp.getChildColumn()).getValue());
        }

        // look for all rows and their related bindings mapped to this value tuple
        Collection<RowBinding> recordBinders = groupIndex.get(valueSet);

        // A record matching no binding gets an empty collection and is dropped.
        for (RowBinding rowBinder : recordBinders) {
            rowBinder.matches.add(record);
        }

    }

}
