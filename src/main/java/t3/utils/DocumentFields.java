/*
 * Collects static helpers for org.bson documents: null-tolerant conversion to JSON and BSON,
 * reading a collation document into the driver's Collation, fetching a collection's default
 * collation, and reading nested values with a fallback. getCollation combines getValue and
 * toCollation.
 */
package t3.utils;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

/**
 * Helpers for org.bson documents.
 */
public final class DocumentFields {

    /**
     * Shell mode writes values in the mongo shell's notation, such as ObjectId(...) and
     * ISODate(...), rather than as extended JSON objects.
     */
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    private DocumentFields() {
    }

    public static Document emptyIfNull(Document document) {
        // Returns a new Document on each call, so callers can add to it without sharing state.
        return document == null ? new Document() : document;
    }

    /**
     * The document in the shell's notation, as a query field shows it.
     */
    public static String toJson(Document document) {
        // A null document gives null, unlike emptyIfNull.
        return document == null ? null : document.toJson(SHELL);
    }

    public static BsonValue toBsonValue(Document document) {
        // A null document gives null rather than an empty BSON document.
        return document == null ? null : document.toBsonDocument();
    }

    /**
     * Reads a collation document ({locale: "en", strength: 2, ...}). An unknown field or value
     * throws ConversionException.
     */
    public static Collation toCollation(Document document) throws ConversionException {
        // The builder starts with nothing set, and fields absent from the document stay unset.
        Collation.Builder builder = Collation.builder();
        try {
            for (String key : document.keySet()) {
                Object value = document.get(key);
                // Every value is cast to the type its option needs. strength accepts any Number,
                // so 2 and 2.0 both give level 2, but caseLevel given as 1 throws
                // ClassCastException.
                switch (key) {
                    case "locale":
                        builder.locale((String) value);
                        break;
                    case "caseLevel":
                        builder.caseLevel((Boolean) value);
                        break;
                    case "caseFirst":
                        builder.collationCaseFirst(CollationCaseFirst.fromString((String) value));
                        break;
                    case "strength":
                        // CollationStrength.fromInt rejects a level the driver does not define
                        // with IllegalArgumentException.
                        builder.collationStrength(CollationStrength.fromInt(((Number) value).intValue()));
                        break;
                    case "numericOrdering":
                        builder.numericOrdering((Boolean) value);
                        break;
                    case "alternate":
                        builder.collationAlternate(CollationAlternate.fromString((String) value));
                        break;
                    case "maxVariable":
                        builder.collationMaxVariable(CollationMaxVariable.fromString((String) value));
                        break;
                    case "normalization":
                        builder.normalization((Boolean) value);
                        break;
                    case "backwards":
                        builder.backwards((Boolean) value);
                        break;
                    default:
                        // The catch below does not handle this type, so it leaves with its own
                        // message.
                        throw new ConversionException("Unknown collation field: " + key);
                }
            }
        } catch (ClassCastException | IllegalArgumentException e) {
            throw new ConversionException("Invalid collation: " + document.toJson(), e);
        }
        // Reached only when every field was accepted.
        return builder.build();
    }

    /**
     * The default collation of a collection, from listCollections; null when it has none.
     */
    public static Collation getCollation(com.mongodb.client.MongoClient client, String database, String collection) {
        // Filtering by name matches at most one collection, and first gives null when the
        // collection does not exist.
        Document info = client.getDatabase(database).listCollections().filter(new Document("name", collection)).first();
        // The collation sits under options.collation in the collection's info; anything other than
        // a document there is treated as none.
        Document collation = info == null ? null : getValue(info, java.util.List.of("options", "collation"), Document.class, null);
        try {
            return collation == null ? null : toCollation(collation);
        } catch (ConversionException e) {
            // Rethrown unchecked, so callers get an IllegalArgumentException with the same message
            // when the stored collation cannot be read.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Encodes documents with the driver's default codecs, as a client writes them.
     */
    public static org.bson.codecs.DocumentCodec createCodec() {
        // Built anew on each call from the driver's default codec registry.
        return new org.bson.codecs.DocumentCodec(com.mongodb.MongoClientSettings.getDefaultCodecRegistry());
    }

    /**
     * The value at the path, or the default when it is missing or of another type.
     */
    public static <T> T getValue(Document document, java.util.List<String> path, Class<T> type, T defaultValue) {
        try {
            // getEmbedded walks the path through nested documents, so ["options", "collation"]
            // reads options.collation. A missing step or a null document gives null, and a value
            // or step of another type throws ClassCastException.
            T value = document == null ? null : document.getEmbedded(path, type);
            // A stored null also gives the default.
            return value == null ? defaultValue : value;
        } catch (ClassCastException e) {
            // A type mismatch anywhere on the path gives the default instead of an error.
            return defaultValue;
        }
    }
}
