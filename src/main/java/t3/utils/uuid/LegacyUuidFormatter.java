/*
 * Reorders the 16 stored bytes by the preferred representation, formats them like a standard UUID
 * and wraps the result in the representation's short name.
 */
package t3.utils.uuid;

import t3.utils.bson.uuid.UuidRepresentation;
import t3.utils.preferences.AppPreferences;

/**
 * The text of a legacy UUID (binary subtype 3) in the byte order chosen in the preferences: Java's
 * (each half reversed), .NET's (the first three groups reversed), Python's (as stored), with its short name.
 */
public class LegacyUuidFormatter extends UuidFormatter {

    @Override
    public String format(byte[] data) {
        UuidRepresentation representation = AppPreferences.getInstance().getUuidRepresentation();
        if (data == null || data.length != 16) {
            // Data of the wrong length falls back to the base text, without a prefix.
            return super.format(data);
        }
        // Works on a copy so the caller's bytes stay untouched.
        byte[] bytes = data.clone();
        if (representation == UuidRepresentation.JUUID) {
            reverse(bytes, 0, 8);
            // Bytes 00 01 .. 07 become 07 06 .. 00, and bytes 8 to 15 are turned around the same
            // way.
            reverse(bytes, 8, 8);
        } else if (representation == UuidRepresentation.CSUUID) {
            reverse(bytes, 0, 4);
            reverse(bytes, 4, 2);
            // 00 01 02 03 04 05 06 07 becomes 03 02 01 00 05 04 07 06, and the last eight bytes
            // keep their order.
            reverse(bytes, 6, 2);
        }
        return representation.toShortString() + "(\"" + super.format(bytes) + "\")";
    }

    private static void reverse(byte[] bytes, int start, int length) {
        for (int i = 0; i < length / 2; i++) {
            byte b = bytes[start + i];
            bytes[start + i] = bytes[start + length - 1 - i];
            bytes[start + length - 1 - i] = b;
        }
    }
}
