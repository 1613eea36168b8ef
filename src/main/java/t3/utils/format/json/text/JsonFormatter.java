package t3.utils.format.json.text;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Formats a document as indented JSON in the shell's notation.
 */
public class JsonFormatter {

    private static final JsonWriterSettings SETTINGS = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

    /**
     * The formatted text.
     */
    public static class Result {
        public final String text;

        Result(String text) {
            this.text = text;
        }
    }

    public Result format(app.utils.document.Document2 document) {
        return format(t3.utils.conversion.DocumentConverter.toDocument(document));
    }

    public Result format(Document document) {
        return new Result(document == null ? "null" : document.toJson(SETTINGS));
    }
}
