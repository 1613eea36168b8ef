/*
 * Ties each gated feature to a display name and the set of editions that include it. The minimum
 * edition is worked out from Edition's declaration order rather than being stored.
 */
package t3.utils;

import java.util.EnumSet;

/**
 * Features that only some editions include.
 */
public enum Feature {
    IN_PLACE_EDITING("In-place editing", EnumSet.of(Edition.CORE, Edition.PRO, Edition.PROFESSIONAL, Edition.ENTERPRISE)),
    QUERY_PROFILER("Query Profiler", EnumSet.of(Edition.PRO, Edition.PROFESSIONAL, Edition.ENTERPRISE)),
    SQL_IMPORT("SQL Import", EnumSet.of(Edition.PRO, Edition.PROFESSIONAL, Edition.ENTERPRISE)),
    USERS_TAB("User Manager", EnumSet.of(Edition.PRO, Edition.PROFESSIONAL, Edition.ENTERPRISE)),
    VISUAL_EXPLAIN("Visual Explain", EnumSet.of(Edition.PRO, Edition.PROFESSIONAL, Edition.ENTERPRISE)),
    DATA_MASKING("Data Masking", EnumSet.of(Edition.ENTERPRISE));

    private final String displayName;
    private final EnumSet<Edition> editions;

    Feature(String displayName, EnumSet<Edition> editions) {
        this.displayName = displayName;
        this.editions = editions;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isIncludedIn(Edition edition) {
        return editions.contains(edition);
    }

    /**
     * The least valuable edition that includes the feature.
     */
    public Edition getMinimumEdition() {
        // EnumSet iterates in Edition's declaration order, most valuable first, so the last
        // edition visited is the least valuable. IN_PLACE_EDITING ends on CORE and DATA_MASKING on
        // ENTERPRISE; an empty set would leave null.
        Edition minimum = null;
        for (Edition edition : editions) {
            minimum = edition;
        }
        return minimum;
    }
}
