/*
 * Single shared ResourceSource kept in "recent-resources.json". Every caller gets INSTANCE, so all
 * share one loaded list and one lock.
 */
package t3.dataman.gui.recent.items;

import t3.dataman.gui.resources.ResourceSource;

/**
 * The local items of the recent resource tree.
 */
public class RecentSource extends ResourceSource {

    private static final RecentSource INSTANCE = new RecentSource();

    private RecentSource() {
        super("recent-resources.json");
    }

    public static RecentSource instance() {
        return INSTANCE;
    }
}
