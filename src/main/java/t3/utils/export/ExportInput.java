/*
 * Each openStream call must give a fresh Reader from the start; CsvExporter opens an input twice.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Reader;

/**
 * Text that an import reads: a file or a string.
 */
public interface ExportInput {

    /** size in characters or bytes, -2 when not known */
    long getSize();

    Reader openStream() throws IOException;
}
