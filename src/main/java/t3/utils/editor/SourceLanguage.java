/*
 * The kinds of text a SourceEditor can hold, plain text among them.
 */
package t3.utils.editor;

/**
 * The language of the text in a SourceEditor.
 */
public enum SourceLanguage {
    PLAIN_TEXT, JAVA_JSON, JAVASCRIPT
}
