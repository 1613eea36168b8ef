/*
 * A record keyed on a feature, so equality and hashing follow the feature; the title and the
 * description both come from its display name.
 */
package t3.utils.achievements;

import t3.utils.Feature;

/**
 * A feature of the program that the user has tried, or can try.
 */
public record Achievement(Feature feature) {

    public String getTitle() {
        return feature.getDisplayName();
    }

    public String getDescription() {
        return "Open " + feature.getDisplayName() + " once.";
    }
}
