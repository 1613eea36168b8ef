package t3.utils.al.resultdoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.sqlnosql.schema.ResultRow;
import t3.utils.querymodel.ColumnPair;

/**
 * Binds one {@link RowContext} to the key values of a join and collects the result rows
 * that match these values.
 *
 */
class RowBinding {

    final BatchLoader loader;

    // dictionary of values for each key
    final Map values;

    // resulting records from query for current row
    final List<ResultRow> matches;

    final RowContext rowContext;

    /**
     * Creates a new {@link RowBinding} that derives values from <i>source</i>
     *
     * @param source
     */
    public RowBinding(BatchLoader loader, RowContext source) {
        this.loader = loader;
        this.matches = new ArrayList<>();
        this.rowContext = source;

        // if the context has no row for the source table,
        // no key values are stored for this binding
        if (source.getSource(loader.fieldName) != null) {
            this.values = new HashMap<>();
            // store the key values of the source row to match them with the query results later
            for (ColumnPair sp : loader.columns) {
                values.put(sp.getParentColumn(), source.getSource(loader.fieldName).getCell(sp.getParentColumn()).getValue());
            }
        } else {
            // A null key map is still indexed by BatchLoader, but no fetched record maps to null,
            // so such a binding never collects matches.
            this.values = null;
        }
    }
}
