/*
 * Query contract over validation issues: listing them, filtering by type or source object, and
 * emptiness checks.
 */
package t3.utils.validation;

import java.util.List;

public interface IssueSet {
    List<ValidationIssue> getIssues();
    List filterByType(Class clazz);
    List findBySource(Object source);

    boolean isEmpty();
    boolean hasIssues();

    boolean notContainsSource(Object source);
    boolean containsSource(Object source);
}
