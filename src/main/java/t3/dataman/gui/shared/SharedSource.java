/*
 * Single ResourceSource backed by shared-resources.json; it is created when the class loads and
 * reached through instance().
 */
package t3.dataman.gui.shared;

import t3.dataman.gui.resources.ResourceSource;

/**
 * The local items of the shared-with-me resource tree.
 */
public class SharedSource extends ResourceSource {

    private static final SharedSource INSTANCE = new SharedSource();

    private SharedSource() {
        super("shared-resources.json");
    }

    public static SharedSource instance() {
        return INSTANCE;
    }
}
