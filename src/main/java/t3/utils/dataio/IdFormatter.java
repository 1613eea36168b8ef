package t3.utils.dataio;

import app.utils.document.Document2;
import t3.utils.conversion.DocumentConverter;
import t3.utils.format.json.text.JsonFormatter;

/**
 * Turns fetched documents into the indented JSON text (shell notation) that previews show.
 */
public class IdFormatter {

    /**
     * Converts one document; its result's text is the JSON.
     */
    public static class Converter {
        private final JsonFormatter formatter = new JsonFormatter();

        public JsonFormatter.Result convert(Document2 document) {
            return formatter.format(DocumentConverter.toDocument(document));
        }
    }

    public Converter getConverter() {
        return new Converter();
    }
}
