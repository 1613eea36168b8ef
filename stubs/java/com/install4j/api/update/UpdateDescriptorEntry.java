// Stand-in of the install4j runtime API (com.install4j.api, not served on Maven Central).
package com.install4j.api.update;

import java.nio.file.Files;

/** One media file of the version that an update descriptor offers. */
public class UpdateDescriptorEntry {
    final String newVersion;
    final String fileName;
    final boolean archive;
    final boolean singleBundle;

    UpdateDescriptorEntry(String newVersion, String fileName, boolean archive, boolean singleBundle) {
        this.newVersion = newVersion;
        this.fileName = fileName;
        this.archive = archive;
        this.singleBundle = singleBundle;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getFileName() {
        return fileName;
    }

    /** Whether the file already lies in the installation's download folder. */
    public boolean isDownloaded() {
        return Files.exists(UpdateChecker.downloads().resolve(fileName));
    }

    public boolean isArchive() {
        return archive;
    }

    public boolean isSingleBundle() {
        return singleBundle;
    }
}
