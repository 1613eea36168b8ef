/*
 * Issue severity; only ERROR issues survive into an IssueList.
 */
package t3.utils.validation;

public enum Severity {
    WARNING,
    ERROR
}
