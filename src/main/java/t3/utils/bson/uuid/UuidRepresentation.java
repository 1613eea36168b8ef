/*
 * Each constant carries a short label for display; only RAW has a label that differs from its
 * constant name.
 */
package t3.utils.bson.uuid;

/**
 * How a legacy UUID (binary subtype 3) is encoded and shown: the .NET, Java or Python byte order,
 * or the plain bytes.
 */
public enum UuidRepresentation {

    CSUUID("CSUUID"),
    JUUID("JUUID"),
    PYUUID("PYUUID"),
    RAW("LUUID");

    private final String shortString;

    UuidRepresentation(String shortString) {
        this.shortString = shortString;
    }

    public String toShortString() {
        return shortString;
    }
}
