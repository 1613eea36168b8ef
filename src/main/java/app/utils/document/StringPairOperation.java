/*
 * Operation that takes a search string and a node's rendered text.
 */
package app.utils.document;

@FunctionalInterface
interface StringPairOperation {

    Object apply(String needle, String haystack);
}
