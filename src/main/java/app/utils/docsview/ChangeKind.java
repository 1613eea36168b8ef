/*
 * The kinds of edit reported to a view about a document.
 */
package app.utils.docsview;

/**
 * What an edit did to a document in the view.
 */
public enum ChangeKind {
    VALUE_CHANGED, FIELD_RENAMED, FIELD_ADDED, FIELD_REMOVED, DOCUMENT_INSERTED, DOCUMENT_REMOVED, DOCUMENT_REPLACED
}
