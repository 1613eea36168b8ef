/*
 * Reads the 16 bytes as two big-endian longs and prints them in the usual 8-4-4-4-12 hex form.
 */
package t3.utils.uuid;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * The text of a UUID stored in the standard byte order (binary subtype 4).
 */
public class UuidFormatter {

    public String format(byte[] data) {
        if (data == null || data.length != 16) {
            return "invalid UUID";
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }
}
