/*
 * Serves text held in memory as an import input. Its size is the character count, and every
 * openStream returns a new StringReader from the start.
 */
package t3.utils.export;

import java.io.Reader;
import java.io.StringReader;

/**
 * Text held in memory, e.g. pasted documents.
 */
public class StringExportInput implements ExportInput {

    private final String text;

    public StringExportInput(String text) {
        this.text = text;
    }

    @Override
    public long getSize() {
        return text.length();
    }

    @Override
    public Reader openStream() {
        return new StringReader(text);
    }

    @Override
    public String toString() {
        return "text";
    }
}
