/*
 * Install4jHelper implements this with a proxy that calls the runtime entry's method of the same
 * name.
 */
package t3.utils.install4j;

/**
 * One entry of an update descriptor: a newer version that can be installed.
 */
public interface UpdateDescriptorEntry {
    String getNewVersion();

    boolean isDownloaded();

    boolean isArchive();

    boolean isSingleBundle();
}
