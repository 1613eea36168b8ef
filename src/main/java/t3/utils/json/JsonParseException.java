/*
 * A checked exception carrying an optional position; the two-argument constructor, which is the
 * one JsonDocuments uses, always sets -1.
 */
package t3.utils.json;

/**
 * JSON text that cannot be read as a document; the position is the offset in the parsed text
 * where reading failed (-1 when not known).
 */
public class JsonParseException extends Exception {

    private final int position;

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
        this.position = -1;
    }

    public JsonParseException(String message, int position, Throwable cause) {
        super(message, cause);
        // There is no range check: any int, including other negative values, is stored as given.
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
