/*
 * Marks join-level issues, keyed by the joined target dataset's name.
 */
package t3.utils.validation.issues;

public interface JoinIssue {
    String getJoinName();
}
