package app.utils.document;

/**
 * A node or document of the tree as the document view hands it around.
 */
public interface DocumentValue {
}
