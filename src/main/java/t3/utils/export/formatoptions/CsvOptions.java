/*
 * Mutable CSV reading options. By default, records are comma-separated and the first record is
 * taken as the header that names the fields.
 */
package t3.utils.export.formatoptions;

/**
 * How a CSV file is read: the field delimiter and whether its first record names the fields.
 */
public class CsvOptions {

    private char delimiter = ',';
    private boolean header = true;

    public char getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public boolean hasHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
