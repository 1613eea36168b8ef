package app.utils.docsview;

/**
 * What a copy action puts on the clipboard.
 */
public enum NodeKind {
    /** "name": value as JSON */
    FIELD,
    /** the dotted path in the document */
    FIELD_PATH,
    /** the value as the tree shows it */
    VALUE_AS_TEXT,
    /** the creation date inside an ObjectId */
    OBJECT_ID_DATE,
    /** the value as shell JSON */
    VALUE
}
