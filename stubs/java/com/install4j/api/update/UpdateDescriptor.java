// Stand-in of the install4j runtime API (com.install4j.api, not served on Maven Central).
package com.install4j.api.update;

import java.net.URL;
import java.util.List;

/** An update descriptor (updates.xml) as read from its URL. */
public class UpdateDescriptor {
    final URL url;
    final String baseUrl;
    final List<UpdateDescriptorEntry> entries;
    final String installedVersion;

    UpdateDescriptor(URL url, String baseUrl, List<UpdateDescriptorEntry> entries, String installedVersion) {
        this.url = url;
        this.baseUrl = baseUrl;
        this.entries = entries;
        this.installedVersion = installedVersion;
    }

    public UpdateDescriptorEntry[] getEntries() {
        return entries.toArray(new UpdateDescriptorEntry[0]);
    }

    /** The entry of the highest version above the installed one, or null when none is newer. */
    public UpdateDescriptorEntry getPossibleUpdateEntry() {
        // Only versions are compared in this stub. install4j also requires the entry to match the
        // media file that the installation came from.
        UpdateDescriptorEntry best = null;
        for (UpdateDescriptorEntry entry : entries) {
            if (UpdateChecker.compare(entry.newVersion, best == null ? installedVersion : best.newVersion) > 0) {
                best = entry;
            }
        }
        return best;
    }
}
