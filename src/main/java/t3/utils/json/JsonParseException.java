package t3.utils.json;

/**
 * JSON text that cannot be read as a document.
 */
public class JsonParseException extends Exception {

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
