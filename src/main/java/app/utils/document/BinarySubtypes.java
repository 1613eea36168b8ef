/*
 * Maps BSON binary subtype bytes to short labels and longer descriptions for display, and reads
 * the subtype from a document node. The labels for the legacy UUID subtype (3) come from the
 * application's UUID representation preference, so that text can change between calls when the
 * setting changes. Any byte outside the six named subtypes falls back to a "User" label for 0x80
 * and above or an "Unknown" label below it, shown as two hex digits.
 */
package app.utils.document;

import org.bson.types.Binary;

import t3.utils.preferences.AppPreferences;

public class BinarySubtypes
{

    public static final byte GENERIC_BINARY = 0;
    public static final byte FUNCTION = 1;
    public static final byte OLD_BINARY = 2;
    public static final byte UUID_OLD = 3;
    public static final byte UUID = 4;
    public static final byte MD5 = 5;

    /**
     * Holds the six named subtypes in ascending numeric order, 0 through 5.
     */
    public static byte[] ALL_SUBTYPES = { GENERIC_BINARY, FUNCTION, OLD_BINARY, UUID_OLD, UUID, MD5 };

    public static String getSubtypeName(byte subtype)
    {
        switch (subtype)
        {
        case BinarySubtypes.GENERIC_BINARY:
        {
            return "Binary";
        }
        case BinarySubtypes.FUNCTION:
        {
            return "Function";
        }
        case BinarySubtypes.OLD_BINARY:
        {
            return "LBinary";
        }
        case BinarySubtypes.UUID_OLD:
        {
            // The label is read from the current UUID representation preference on every call
            // instead of being fixed.
            return AppPreferences.getInstance().getUuidRepresentation().toShortString();
        }
        case BinarySubtypes.UUID:
        {
            return "UUID";
        }
        case BinarySubtypes.MD5:
        {
            return "MD5";
        }
        default:
        {
            // Java bytes are signed, so masking with 0xFF turns values such as -127 into 129;
            // without it the 0x80 test would fail and the hex would be wrong. Example: byte -127
            // gives 0x81 and returns "User 0x81".
            int unsignedByte = subtype & 0xFF;
            if (unsignedByte >= 0x80)
            {
                // user defined
                return String.format("User 0x%02X", unsignedByte);
            }
            else
            {
                return String.format("Unknown 0x%02X", unsignedByte);
            }
        }

        }
    }

    public static String getSubtypeDescription(byte subtype)
    {
        switch (subtype)
        {
        // -128 is the byte 0x80. It returns a text for the whole user range, where the default
        // branch would instead give "User defined (0x80)".
        case -128:
        {
            return "User defined (any above 0x80)";
        }
        case BinarySubtypes.GENERIC_BINARY:
        {
            return "Binary - Default (0x00)";
        }
        case BinarySubtypes.FUNCTION:
        {
            return "Function (0x01)";
        }
        case BinarySubtypes.OLD_BINARY:
        {
            return "Binary - Legacy (0x02)";
        }
        case BinarySubtypes.UUID_OLD:
        {
            // Representations other than the three listed fall through to the text that names no
            // platform.
            switch (AppPreferences.getInstance().getUuidRepresentation())
            {
            case CSUUID:
            {
                return "UUID - Legacy Encoding (0x03) for .NET";
            }
            case JUUID:
            {
                return "UUID - Legacy Encoding (0x03) for Java";
            }
            case PYUUID:
            {
                return "UUID - Legacy Encoding (0x03) for Python";
            }
            default:
            {
                return "UUID - Legacy Encoding (0x03)";
            }

            }
        }
        case BinarySubtypes.UUID:
        {
            return "UUID (0x04)";
        }
        case BinarySubtypes.MD5:
        {
            return "MD5 (0x05)";
        }
        default:
        {
            // This uses the same unsigned masking as getSubtypeName. For example, 0x7F returns
            // "Unknown (0x7F)" and -1 returns "User defined (0xFF)".
            int unsignedByte = subtype & 0xFF;
            if (unsignedByte >= 0x80)
            {
                // user defined
                return String.format("User defined (0x%02X)", unsignedByte);
            }
            else
            {
                return String.format("Unknown (0x%02X)", unsignedByte);
            }

        }

        }
    }

    /**
     * Returns the Binary's own subtype only when the node is typed BINARY and its value is a
     * Binary. A null value or any other value object gives GENERIC_BINARY (0).
     */
    public static byte getBinarySubtype(DocumentNode node)
    {
        if (node.getType() == FieldType.BINARY)
        {
            byte subtype = (node.getValue() instanceof Binary ? ((Binary) node.getValue()).getType() : GENERIC_BINARY);
            return subtype;
        }
        else
        {
            return BinarySubtypes.GENERIC_BINARY;
        }
    }

}
