package t3.dataman.gui.announce;

/**
 * A version that a reply names, with the address of its page.
 */
public record VersionInfo(String version, String versionUrl) {
}
