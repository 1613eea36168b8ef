package t3.utils.uuid;

/**
 * Writes the 16 bytes of a legacy (subtype 3) UUID in the Java driver's legacy byte order, where
 * each half is stored little-endian.
 */
public class LegacyUuidFormatter {

    public String format(byte[] data) {
        if (data == null || data.length != 16) {
            return "invalid UUID";
        }
        byte[] swapped = new byte[16];
        for (int i = 0; i < 8; i++) {
            swapped[i] = data[7 - i];
            swapped[8 + i] = data[15 - i];
        }
        return new UuidFormatter().format(swapped);
    }
}
