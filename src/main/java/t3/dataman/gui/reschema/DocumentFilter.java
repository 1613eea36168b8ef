/*
 * Holds a filter's JSON text, trimmed and with null read as empty, and parses it into a BSON
 * Document on demand.
 */
package t3.dataman.gui.reschema;

import org.bson.Document;

/**
 * The query that picks a reschema unit's source documents, as JSON text (empty for all documents).
 */
public class DocumentFilter {

    private final String json;

    public DocumentFilter(String json) {
        this.json = json == null ? "" : json.trim();
    }

    public String getJson() {
        return json;
    }

    /**
     * @throws org.bson.json.JsonParseException when the text is not a JSON document
     */
    public Document toDocument() {
        // Empty text yields an empty Document, which matches every document.
        return json.isEmpty() ? new Document() : Document.parse(json);
    }
}
