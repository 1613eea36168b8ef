/*
 * Parses CSV text from an ExportInput into documents and passes each one to a CursorConsumer. init
 * must run before processAllRecords, because it opens the parser that method iterates, and close
 * releases that parser. getRecordCount parses the input again on its own stream, and getPosition
 * reports progress while records are processed.
 */
package t3.utils.export.csv;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;

import t3.utils.conversion.DocumentConverter;
import t3.utils.export.ExportInput;
import t3.utils.export.consumer.CursorConsumer;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Reads the records of a CSV input as documents: one field per column, named by the header record
 * (or field1, field2, ...). Numbers and true/false become numbers and booleans, empty cells are left out;
 * digits with a leading zero, such as postal codes, stay text.
 */
public class CsvExporter {

    private final ExportInput input;
    private final CsvOptions options;
    private CSVParser parser;
    /**
     * volatile, so a read from another thread sees the latest value that processAllRecords stored.
     */
    private volatile long position = 0L;

    public CsvExporter(ExportInput input, CsvOptions options) throws IOException {
        this.input = input;
        this.options = options;
    }

    private CSVParser open() throws IOException {
        // Blank lines are skipped. With a header, the first record supplies the names and is not
        // returned as data.
        CSVFormat.Builder format = CSVFormat.DEFAULT.builder().setDelimiter(options.getDelimiter()).setIgnoreEmptyLines(true);
        if (options.hasHeader()) {
            format.setHeader().setSkipHeaderRecord(true);
        }
        return format.build().parse(input.openStream());
    }

    public void init() throws IOException {
        parser = open();
    }

    public void processAllRecords(CursorConsumer sink) throws Exception {
        List<String> names = parser.getHeaderNames();
        for (CSVRecord record : parser) {
            Document document = new Document();
            for (int i = 0; i < record.size(); i++) {
                // Cells past the header's names, or all cells when there is no header, are named
                // by 1-based position: with header a,b, the third cell becomes field3.
                String name = i < names.size() ? names.get(i) : "field" + (i + 1);
                // Empty cells are left out, yet a record made only of empty cells still produces
                // an empty document.
                if (!record.get(i).isEmpty()) {
                    document.put(name, toValue(record.get(i)));
                }
            }
            position = record.getRecordNumber();
            sink.accept(DocumentConverter.fromDocument(document));
        }
    }

    private static Object toValue(String text) {
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        // A leading zero followed by a digit keeps the text: 007 and -012 stay strings, while 0
        // and 0.5 are parsed.
        if (NumberUtils.isParsable(text) && !text.matches("[-+]?0\\d.*")) {
            Number number = NumberUtils.createNumber(text);
            // createNumber gives a Float for a decimal such as 1.5, and it is read again as a
            // Double to keep full precision.
            return number instanceof Float ? Double.valueOf(text) : number;
        }
        return text;
    }

    /** records read so far */
    public long getPosition() {
        return position;
    }

    /** the number of records in the input, read through a second stream; -2 when it can't be read */
    public long getRecordCount() {
        // Counts with the same format, so the header record and blank lines are not counted; any
        // read or parse failure gives -2.
        try (CSVParser counter = open()) {
            long count = 0;
            for (CSVRecord ignored : counter) {
                count++;
            }
            return count;
        } catch (IOException | RuntimeException e) {
            return -2L;
        }
    }

    public void close() {
        try {
            if (parser != null) {
                parser.close();
            }
        } catch (IOException e) {
            org.pmw.tinylog.Logger.debug(e);
        }
    }
}
