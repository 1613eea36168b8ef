/*
 * Computes, once at class load, an unmodifiable set of achievements for each edition from the
 * Feature constants.
 */
package t3.utils.achievements;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import t3.utils.Edition;
import t3.utils.Feature;

/**
 * The features that each edition includes; a trial includes them all.
 */
public final class EditionAchievements {
    /**
     * A null edition turns off the filter in of, so the trial set holds every feature.
     */
    public static final Set<Achievement> TRIAL_ACHIEVEMENTS = of(null);
    public static final Set<Achievement> CORE_ACHIEVEMENTS = of(Edition.CORE);
    public static final Set<Achievement> PRO_ACHIEVEMENTS = of(Edition.PRO);
    public static final Set<Achievement> ENTERPRISE_ACHIEVEMENTS = of(Edition.ENTERPRISE);

    private EditionAchievements() {
    }

    private static Set<Achievement> of(Edition edition) {
        // For example, a feature whose isIncludedIn(Edition.CORE) is false is in
        // TRIAL_ACHIEVEMENTS but not in CORE_ACHIEVEMENTS.
        return Arrays.stream(Feature.values()).filter(f -> edition == null || f.isIncludedIn(edition)).map(Achievement::new)
                .collect(Collectors.toUnmodifiableSet());
    }
}
