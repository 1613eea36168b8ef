/*
 * Adapts a file path to ExportInput, reading the file as UTF-8 text.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Inputs read from the file system.
 */
public final class ExportInputs {

    private ExportInputs() {
    }

    public static ExportInput fromPath(Path path) {
        return new ExportInput() {
            @Override
            public long getSize() {
                try {
                    // Files.size counts bytes while the Reader gives characters, so the two differ
                    // for non-ASCII text.
                    return Files.size(path);
                } catch (IOException e) {
                    // Any failure to read the size, such as a missing file, reports -2, the value
                    // ExportInput uses for an unknown size.
                    return -2L;
                }
            }

            @Override
            public Reader openStream() throws IOException {
                return Files.newBufferedReader(path, StandardCharsets.UTF_8);
            }

            @Override
            public String toString() {
                return path.toString();
            }
        };
    }
}
