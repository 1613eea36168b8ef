/*
 * Keeps a raw index spec and its key document, filled by load from a Document2, and turns the spec
 * back into driver IndexOptions in getOptions. The enabled flag is combined with the stored hidden
 * option, so a disabled index is recreated hidden without editing the spec. Call load first;
 * otherwise keys are empty and only hidden is set.
 */
package t3.dataman.gui.index.model;

import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.client.model.IndexOptions;

import app.utils.document.Document2;
import t3.utils.CollationParseException;
import t3.utils.ConversionException;
import t3.utils.DocumentFields;
import t3.utils.conversion.DocumentConverter;

/**
 * An index as listIndexes gives it: its key and the options that createIndex takes.
 */
public class IndexDefinition {

    private Document2 keys = new Document2();
    private Document spec = new Document();
    private boolean enabled = true;

    public void load(Document2 index) {
        spec = DocumentConverter.toDocument(index);
        Document key = spec.get("key", Document.class);
        // A spec without a key yields an empty key document instead of null.
        keys = DocumentConverter.fromDocument(key == null ? new Document() : key);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Document2 getKeys() {
        return keys;
    }

    public IndexOptions getOptions() throws CollationParseException {
        // Hidden when disabled or when the spec stores hidden as true; any other stored value
        // counts as not hidden.
        IndexOptions options = new IndexOptions().hidden(!enabled || Boolean.TRUE.equals(spec.get("hidden")));
        // Each option is copied only when its key is present, so absent ones keep the driver
        // defaults.
        if (spec.containsKey("name")) options.name(spec.getString("name"));
        if (spec.containsKey("unique")) options.unique(spec.getBoolean("unique"));
        if (spec.containsKey("sparse")) options.sparse(spec.getBoolean("sparse"));
        // Numeric options are read through Number, so Int32, Int64 and Double values all work; for
        // example expireAfterSeconds 3600 stored as an Integer becomes an expiry of 3600 seconds.
        if (spec.containsKey("v")) options.version(((Number) spec.get("v")).intValue());
        if (spec.containsKey("expireAfterSeconds")) options.expireAfter(((Number) spec.get("expireAfterSeconds")).longValue(), TimeUnit.SECONDS);
        if (spec.containsKey("partialFilterExpression")) options.partialFilterExpression(spec.get("partialFilterExpression", Document.class));
        if (spec.containsKey("weights")) options.weights(spec.get("weights", Document.class));
        if (spec.containsKey("default_language")) options.defaultLanguage(spec.getString("default_language"));
        if (spec.containsKey("language_override")) options.languageOverride(spec.getString("language_override"));
        if (spec.containsKey("textIndexVersion")) options.textVersion(((Number) spec.get("textIndexVersion")).intValue());
        if (spec.containsKey("2dsphereIndexVersion")) options.sphereVersion(((Number) spec.get("2dsphereIndexVersion")).intValue());
        if (spec.containsKey("bits")) options.bits(((Number) spec.get("bits")).intValue());
        if (spec.containsKey("min")) options.min(((Number) spec.get("min")).doubleValue());
        if (spec.containsKey("max")) options.max(((Number) spec.get("max")).doubleValue());
        if (spec.containsKey("wildcardProjection")) options.wildcardProjection(spec.get("wildcardProjection", Document.class));
        if (spec.containsKey("collation")) {
            // A collation that cannot be converted surfaces as the declared
            // CollationParseException, keeping the original message and cause.
            try {
                options.collation(DocumentFields.toCollation(spec.get("collation", Document.class)));
            } catch (ConversionException e) {
                throw new CollationParseException(e.getMessage(), e);
            }
        }
        return options;
    }
}
