/*
 * A leaf field of the query model that names a dataset and one of its columns through a Source,
 * and holds the FieldType to write. QueryModel.getKeysByTable reads getOwner().getLookupName() and
 * getColumnLabel() to learn which columns each dataset must supply.
 */
package t3.utils.querymodel;

import app.utils.document.FieldType;

/**
 * A field whose value is a column of a dataset, written as the field type (UNDEFINED: as the
 * column's type gives it).
 */
public class ColumnNode extends Node {

    /** the dataset and column a field is read from */
    public static final class Source {
        private final String datasetName;
        private final String columnName;

        Source(String datasetName, String columnName) {
            this.datasetName = datasetName;
            this.columnName = columnName;
        }

        public String getDatasetName() {
            return datasetName;
        }

        /**
         * Returns the dataset name, the same value as getDatasetName.
         */
        public String getLookupName() {
            return datasetName;
        }

        public String getColumnName() {
            return columnName;
        }
    }

    private final Source source;
    private final FieldType type;

    public ColumnNode(String datasetName, String columnName, FieldType type) {
        this.source = new Source(datasetName, columnName);
        this.type = type;
    }

    public Source getSource() {
        return source;
    }

    /**
     * The same Source as getSource.
     */
    public Source getOwner() {
        return source;
    }

    public String getColumnName() {
        return source.getColumnName();
    }

    /**
     * The same value as getColumnName; no separate label is kept.
     */
    public String getColumnLabel() {
        return source.getColumnName();
    }

    public FieldType getType() {
        return type;
    }
}
