/*
 * Reads the masking switch from system properties on every call, but reads the buffer limit only
 * once, when the class loads; the public field can still be reassigned later.
 */
package t3.settings;

/**
 * Settings of the import with data masking, from system properties: nimbus.masking.enabled
 * (default true) and nimbus.masking.bufferLimit (documents imported when masking rules apply; none
 * when below 1).
 */
public final class AppSettings {

    public static int bufferLimit = Integer.getInteger("nimbus.masking.bufferLimit", -1);

    private AppSettings() {
    }

    public static boolean isMaskingEnabled() {
        return Boolean.parseBoolean(System.getProperty("nimbus.masking.enabled", "true"));
    }

    public static boolean hasBufferLimit() {
        // The default of -1, and also 0, both mean no limit.
        return bufferLimit > 0;
    }
}
