/*
 * Provides a single ResourceSource for team items, backed by the name "team-resources.json". The
 * instance is created when the class loads, and the private constructor makes instance() the only
 * way to reach it.
 */
package t3.utils.teams;

import t3.dataman.gui.resources.ResourceSource;

/**
 * The local items of the teams resource tree.
 */
public class TeamSource extends ResourceSource {

    private static final TeamSource INSTANCE = new TeamSource();

    private TeamSource() {
        super("team-resources.json");
    }

    public static TeamSource instance() {
        return INSTANCE;
    }
}
