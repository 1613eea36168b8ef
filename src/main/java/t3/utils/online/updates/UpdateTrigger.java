/*
 * Names what started a download, which selects the post-download handling in downloadUpdates.
 */
package t3.utils.online.updates;

public enum UpdateTrigger {
    STARTUP,
    MANUAL,
    AUTO
}
