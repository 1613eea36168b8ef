package t3.utils.al.resultdoc;

import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.schema.ResultRow;

/**
 * Contains a set of sources, accessible by name. Each source represents one row from the database,
 * corresponding to a table of the query.
 * Processing of joins may make use of some or all of these sources by name.
 * 
 */
class RowContext {

    final Map fieldSources;

    /**
     * Initialize this {@link RowContext} with the given map of sources.
     * @param sourcemap
     */
    RowContext(Map sourcemap) {
        // Copies the map so a child context built from a parent's sources can add its own row
        // without changing the parent.
        this.fieldSources = new HashMap<>(sourcemap);
    }

    /**
     * Obtain the source for rows in the table named <i>fieldName</i>.
     * @param fieldName
     * @return the row, or <i>null</i> if there is none
     */
    public ResultRow getSource(String fieldName) {
        // Returns null both when the name is absent and when it is mapped to null.
        return (ResultRow) fieldSources.get(fieldName);
    }

    /**
     * Expresses whether there is a source with name <i>fieldName</i>.
     * @param fieldName
     * @return <i>true</i> if the binding exists, otherwise <i>false</i>.
     */
    public boolean hasSource(String fieldName) {
        // True even when the name is mapped to null, so this is not the same test as a non-null
        // getSource.
        return fieldSources.containsKey(fieldName);
    }

    public static RowContext of(String name, ResultRow source) {
        Map sourceMap = new HashMap<>();
        sourceMap.put(name, source);
        return new RowContext(sourceMap);
    }

    public void putSource(String name, ResultRow src) {
        fieldSources.put(name, src);
    }
}
