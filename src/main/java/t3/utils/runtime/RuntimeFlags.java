/*
 * Reads the two update-check switches from JVM system properties; each is true only when its
 * property is set to "true" (case ignored), and false when the property is absent.
 */
package t3.utils.runtime;

/**
 * Flags given when the program is started: {@code -Dnimbus.updateCheck.disabled=true} turns the
 * update check off, {@code -Dnimbus.updateCheck.suppressed=true} skips it for this run.
 */
public final class RuntimeFlags {

    private RuntimeFlags() {
    }

    public static Boolean isUpdateCheckDisabled() {
        return Boolean.getBoolean("nimbus.updateCheck.disabled");
    }

    public static Boolean isUpdateCheckSuppressed() {
        return Boolean.getBoolean("nimbus.updateCheck.suppressed");
    }
}
