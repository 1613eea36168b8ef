/*
 * Answers two questions about a collection the GUI works on: can it carry a validator, and which
 * validator options does it have. Both read the collection's entry from listCollections rather
 * than the collection itself. isValidatorSupported checks the server version through the
 * connection first and then refuses views. getValidationOptions turns the entry's options into
 * driver ValidationOptions. Callers can wrap either call in callOrDefault, so that a server error
 * becomes a logged warning and a fallback value.
 */
package t3.dataman.gui.validation;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.version.MongoServerVersion;

/**
 * Reads a collection's JSON-schema validator (validator, level, action) from listCollections.
 */
public final class CollectionValidation {

    private CollectionValidation() {
    }

    /** the call's result, or the default when it fails */
    public static <T> T callOrDefault(Callable<T> call, T defaultValue) {
        // Catches every Exception, checked or unchecked, so the caller always gets a value; Errors
        // still propagate.
        try {
            return call.call();
        } catch (Exception e) {
            Logger.warn(e, "Collection validation check failed");
            return defaultValue;
        }
    }

    /** validators exist from MongoDB 3.2 on, and not on views */
    public static boolean isValidatorSupported(ConnectionInfo connection, String database, String collection) {
        if (!connection.supports(MongoServerVersion.of(3, 2))) {
            return false;
        }
        Document info = collectionInfo(connection.getDatabase(database), collection);
        // A collection missing from listCollections (a null entry) still counts as supported, so
        // only an entry typed view is refused.
        return info == null || !"view".equals(info.getString("type"));
    }

    public static Optional<ValidationOptions> getValidationOptions(MongoDatabase database, String collection) {
        Document info = collectionInfo(database, collection);
        Document options = info == null ? null : info.get("options", Document.class);
        // An entry with no options, or with options that hold no validator document, gives empty
        // rather than options with only a level and an action.
        if (options == null || options.get("validator", Document.class) == null) {
            return Optional.empty();
        }
        return Optional.of(new ValidationOptions()
                .validator(options.get("validator", Document.class))
                .validationLevel(ValidationLevel.fromString(options.get("validationLevel", "strict")))
                .validationAction(ValidationAction.fromString(options.get("validationAction", "error"))));
    }

    private static Document collectionInfo(MongoDatabase database, String collection) {
        // Filters on the server by exact name; first() gives null when nothing matches.
        return database.listCollections().filter(new Document("name", collection)).first();
    }
}
