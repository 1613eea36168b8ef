/*
 * Keeps only ERROR-severity issues from the given list and answers queries over them. Queries
 * never modify the stored list; getIssues and the filter methods return new lists.
 */
package t3.utils.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IssueList implements IssueSet {
    private final List issues;

    /**
     * Warnings are dropped here, so every IssueList and ErrorReport contains only errors.
     */
    IssueList(List issues) {
        this.issues = (List) issues.stream()
                .filter(v -> ((ValidationIssue) v).getSeverity() == Severity.ERROR)
                .collect(Collectors.toList());
    }

    @Override
    public List<ValidationIssue> getIssues() {
        return new ArrayList<ValidationIssue>(this.issues);
    }

    @Override
    public List filterByType(Class clazz) {
        return (List) this.issues
                .stream()
                .filter(clazz::isInstance)
                .collect(Collectors.toList());
    }

    @Override
    public List findBySource(Object source) {
        // Matching follows the equals method of each stored issue's source.
        return (List) this.issues.stream()
                .filter(i -> ((ValidationIssue) i).getSource().equals(source))
                .collect(Collectors.toList());
    }

    @Override
    public boolean isEmpty() {
        return this.issues.isEmpty();
    }

    @Override
    public boolean hasIssues() {
        return !isEmpty();
    }

    @Override
    public boolean notContainsSource(Object source) {
        return this.issues.stream()
                .map(i -> ((ValidationIssue) i).getSource())
                .noneMatch(s -> s.equals(source));
    }

    @Override
    public boolean containsSource(Object source) {
        return !notContainsSource(source);
    }
}
