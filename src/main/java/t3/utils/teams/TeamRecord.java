/*
 * Gives the fixed resource kind for team items. The class cannot be instantiated, and kind()
 * always returns TEAMS.
 */
package t3.utils.teams;

import t3.resource.ResourceKind;

/**
 * Items of the teams resource tree.
 */
public final class TeamRecord {

    private TeamRecord() {
    }

    public static ResourceKind kind() {
        return ResourceKind.TEAMS;
    }
}
