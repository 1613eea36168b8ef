/*
 * Gives each product edition a display text and a numeric software id. getMostValuableOf ranks
 * editions purely by declaration order, so reordering the constants changes its answers.
 */
package t3.utils;

import java.util.Optional;
import java.util.Set;

/**
 * Product editions, most valuable first: getMostValuableOf picks the one declared earliest.
 */
public enum Edition {
    ENTERPRISE("Enterprise", 4),
    PRO("Pro", 3),
    /**
     * Shares software id 3 with PRO, so getSoftwareId alone cannot tell the two apart.
     */
    PROFESSIONAL("Professional", 3),
    CORE("Core", 2),
    FREE("Free", 1),
    ROBO("Community", 5);

    private final String displayString;
    private final int softwareId;

    Edition(String displayString, int softwareId) {
        this.displayString = displayString;
        this.softwareId = softwareId;
    }

    public String displayString() {
        return displayString;
    }

    public int getSoftwareId() {
        return softwareId;
    }

    public String getFullAppName() {
        return "Nimbus Desk " + displayString;
    }

    /**
     * Enum compareTo compares ordinals, so {FREE, PRO} gives PRO, and an empty set gives an empty
     * Optional.
     */
    public static Optional<Edition> getMostValuableOf(Set<Edition> editions) {
        return editions.stream().min(Enum::compareTo);
    }
}
