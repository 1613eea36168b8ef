/*
 * Holds one export column's field path, fixed at construction and returned unchanged.
 */
package t3.utils.export.columns;

/**
 * One column of an export: the dotted path of the field that fills it.
 */
public class ExportColumn {

    private final String name;

    public ExportColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
