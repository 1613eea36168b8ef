/*
 * All four public parse methods go through one private parse, which delegates to BSON's
 * Document.parse and turns its runtime failures into the checked JsonParseException.
 */
package t3.utils.json;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Reads the JSON that users type into query fields: shell notation (ObjectId("..."), ISODate(...),
 * unquoted keys) as well as Extended JSON. Blank text gives null.
 */
public final class JsonDocuments {

    private JsonDocuments() {
    }

    public static Document parseFilter(String json) throws JsonParseException {
        return parse(json);
    }

    public static Document parseProjection(String json) throws JsonParseException {
        return parse(json);
    }

    public static Document parseSort(String json) throws JsonParseException {
        return parse(json);
    }

    /**
     * Extended JSON in its canonical ({"$numberLong": "1"}) or relaxed (1) form; both are read.
     */
    public static Document parseExtendedFilter(String json, boolean relaxed) throws JsonParseException {
        return parse(json);
    }

    private static Document parse(String json) throws JsonParseException {
        // isBlank also covers null, so null, "" and "  " all give null rather than an empty
        // document.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return Document.parse(json);
        } catch (RuntimeException e) {
            // The two-argument constructor leaves the position at -1.
            throw new JsonParseException("Invalid JSON: " + e.getMessage(), e);
        }
    }
}
