/*
 * Holds only a static accessor; the private constructor prevents instances, and kind() answers
 * FAVORITES.
 */
package t3.dataman.gui.favorites;

import t3.resource.ResourceKind;

/**
 * Items of the favourite resource tree.
 */
public final class FavoriteRecord {

    private FavoriteRecord() {
    }

    public static ResourceKind kind() {
        return ResourceKind.FAVORITES;
    }
}
