/*
 * Four markers for the outcome of comparing a node across two trees. ONE_SIDE_ONLY is a read-only
 * set of the two markers for a node absent from the other side.
 */
package app.utils.document;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Side marker of a node when two trees are merged or compared.
 */
public enum MergeStrategy {

    IDENTICAL,
    CHANGED,
    LEFT_ONLY,
    RIGHT_ONLY;

    /**
     * Strategies of nodes that exist on one side only.
     */
    public static final Set<MergeStrategy> ONE_SIDE_ONLY =
            Collections.unmodifiableSet(EnumSet.of(LEFT_ONLY, RIGHT_ONLY));
}
