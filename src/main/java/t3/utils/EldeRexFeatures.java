/*
 * Switches optional features on or off from system properties that are looked up afresh on every
 * call.
 */
package t3.utils;

/**
 * Optional features. Each is off unless the system property {@code nimbus.feature.<NAME>} is
 * "true" (for example {@code -Dnimbus.feature.TEAM_SHARING=true}).
 */
public enum EldeRexFeatures {
    ROBO,
    PUSH_NOTIFICATIONS,
    TEAM_SHARING,
    ADMIN_PORTAL;

    public boolean isEnabled() {
        return isEnabled(false);
    }

    /** The property's value, or whenUnset when the property is not given. */
    public boolean isEnabled(boolean whenUnset) {
        // Because the property is read each time, setting it at run time takes effect at once.
        String value = System.getProperty("nimbus.feature." + name());
        // parseBoolean is true only for "true", in any letter case, so "yes" or "1" leave the
        // feature off.
        return value == null ? whenUnset : Boolean.parseBoolean(value);
    }
}
