package t3.utils.core.format.writer;

import app.utils.document.DocumentNode;
import t3.utils.WriteMode;
import t3.utils.format.IdFormatter;

/**
 * Writes a field as the document views show it, in the shell's notation (ObjectId("..."), ISODate("...")).
 */
public final class FieldWriter {
    private static final FieldWriter INSTANCE = new FieldWriter();
    private final IdFormatter formatter = new IdFormatter();

    private FieldWriter() {
    }

    public static FieldWriter getInstance() {
        return INSTANCE;
    }

    public void write(DocumentNode field, StringBuilder out, WriteMode mode) {
        if (mode == WriteMode.FIELD_NAME_AND_VALUE) {
            out.append(field.getName()).append(": ");
        }
        out.append(formatter.format(field));
    }
}
