/*
 * Stores the opened features as a comma-joined list of Feature constant names in AppPreferences;
 * every getProgress call parses that list again, and record writes it back and saves only when the
 * feature is new.
 */
package t3.utils.achievements;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import t3.utils.Feature;
import t3.utils.preferences.AppPreferences;

/**
 * Remembers, with the preferences, which features the user has opened.
 */
public enum AchievementTracker {
    INSTANCE;

    public synchronized Set<Achievement> getProgress() {
        String names = AppPreferences.getInstance().getAchievements();
        Set<Achievement> progress = new HashSet<>();
        if (names != null && !names.isEmpty()) {
            // Feature.valueOf throws IllegalArgumentException for a stored name that matches no
            // constant, so one unknown entry fails the whole read.
            Arrays.stream(names.split(",")).map(Feature::valueOf).map(Achievement::new).forEach(progress::add);
        }
        return progress;
    }

    public synchronized void record(Feature feature) {
        Set<Achievement> progress = getProgress();
        if (progress.add(new Achievement(feature))) {
            // The join order follows HashSet iteration, so the stored order is unspecified;
            // readers only ever rebuild a set from it.
            AppPreferences.getInstance().setAchievements(progress.stream().map(a -> a.feature().name()).collect(Collectors.joining(",")));
            AppPreferences.getInstance().save();
        }
    }
}
