/*
 * Interprets the "ok" field of a server command reply, and treats a missing reply as a failure.
 */
package t3.utils.mongo;

import org.bson.Document;

/**
 * Helpers for command replies.
 */
public final class MongoHelper {

    private MongoHelper() {
    }

    /**
     * True when the reply's "ok" field is 1 (any number type) or true.
     */
    public static boolean isOk(Document reply) {
        if (reply == null) {
            return false;
        }
        Object ok = reply.get("ok");
        if (ok instanceof Number) {
            // doubleValue covers Integer, Long and Double replies alike: 1, 1L and 1.0 all pass,
            // while 0 fails.
            return ((Number) ok).doubleValue() == 1.0;
        }
        // A missing field, a string or false all reach this line and give false.
        return Boolean.TRUE.equals(ok);
    }
}
