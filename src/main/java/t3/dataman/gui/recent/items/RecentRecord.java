/*
 * Non-instantiable holder whose kind() names the recent tree's ResourceKind.
 */
package t3.dataman.gui.recent.items;

import t3.resource.ResourceKind;

/**
 * Items of the recent resource tree.
 */
public final class RecentRecord {

    private RecentRecord() {
    }

    public static ResourceKind kind() {
        return ResourceKind.RECENT;
    }
}
