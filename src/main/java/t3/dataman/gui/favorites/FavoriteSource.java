/*
 * One shared instance, created when the class loads, which passes favorite-resources.json to
 * ResourceSource; instance() always returns that same object.
 */
package t3.dataman.gui.favorites;

import t3.dataman.gui.resources.ResourceSource;

/**
 * The local items of the favourite resource tree.
 */
public class FavoriteSource extends ResourceSource {

    private static final FavoriteSource INSTANCE = new FavoriteSource();

    private FavoriteSource() {
        super("favorite-resources.json");
    }

    public static FavoriteSource instance() {
        return INSTANCE;
    }
}
