/*
 * Gives the ResourceKind SHARED, the kind that shared records are created with.
 */
package t3.dataman.gui.shared;

import t3.resource.ResourceKind;

/**
 * Items of the shared-with-me resource tree.
 */
public final class SharedRecord {

    private SharedRecord() {
    }

    public static ResourceKind kind() {
        return ResourceKind.SHARED;
    }
}
