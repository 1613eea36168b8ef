package t3.utils.uuid;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Writes the 16 bytes of a standard (subtype 4) UUID in its usual text form.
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
