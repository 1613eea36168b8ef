/*
 * Exposes CSV input as an export source: a CsvExporter built from the input and options does the
 * reading, and its record count is the total size. Cursors are AsyncDocumentCursor instances over
 * this source. Close interrupts a live worker thread, if one is set, before closing the exporter.
 */
package t3.utils.datasource;

import java.io.IOException;

import t3.utils.export.ExportInput;
import t3.utils.export.csv.CsvExporter;
import t3.utils.export.formatoptions.CsvOptions;

public class CsvSource implements ExportSource {

    final CsvExporter exporter;
    /**
     * Nothing in this class assigns it; close interrupts it only when it is non-null and still
     * alive.
     */
    Thread worker = null;
    /**
     * Stays -1 unless the three-argument constructor supplies a batch size.
     */
    int batchSize = -1;

    public CsvSource(ExportInput exportInput, CsvOptions options) throws IOException {
        exporter = new CsvExporter(exportInput, options);
    }

    public CsvSource(ExportInput exportInput, CsvOptions options, int batchSize) throws IOException {
        this(exportInput, options);
        this.batchSize = batchSize;
    }

    @Override
    public long getTotalSize() {
        return exporter.getRecordCount();
    }

    @Override
    public void close() {
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }
        exporter.close();
    }

    @Override
    public String getDisplayString() {
        return "CSV";
    }

    @Override
    public DocumentCursor createCursor() {
        return new AsyncDocumentCursor(this);
    }

}
