/*
 * Base issue record holding the model object it concerns, a severity and a message. The source is
 * used for lookups, and toString yields the message alone.
 */
package t3.utils.validation;

public class ValidationIssue {
    private final Object source;

    private final Severity severity;
    private final String message;

    public Object getSource() {
        return source;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return this.message;
    }

    protected ValidationIssue(Object source, Severity severity, String message) {
        this.source = source;
        this.severity = severity;
        this.message = message;
    }
}
