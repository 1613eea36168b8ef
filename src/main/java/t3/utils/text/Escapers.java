/*
 * Escapes text so it can be placed inside another language's string. The only constant, SCRIPT,
 * uses Apache Commons Text's ECMAScript escaping.
 */
package t3.utils.text;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Escapers for text put into other languages' strings.
 */
public enum Escapers {
    /** For a JavaScript string literal. */
    SCRIPT;

    public String escape(String text) {
        // Backslash-escapes quotes, backslashes, slashes and control characters; null input gives
        // null.
        return StringEscapeUtils.escapeEcmaScript(text);
    }
}
