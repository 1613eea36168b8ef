/*
 * Immutable holder, set once in the constructor, of one licence card notice's text and its
 * Severity.
 */
package t3.utils.gui.license;

/**
 * The notice of a licence card: its text and how severe it is.
 */
class DocumentRecord {
    final String text;
    final Severity severity;

    DocumentRecord(String text, Severity severity) {
        this.text = text;
        this.severity = severity;
    }
}
