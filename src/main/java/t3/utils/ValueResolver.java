/*
 * Functional interface, so a lambda or method reference can supply the node-to-value mapping
 * wherever nodes are compared.
 */
package t3.utils;

import app.utils.document.DocumentNode;

/**
 * Maps a node, such as a document's id node, to a comparable value (for example a UUID read with
 * the chosen representation).
 */
@FunctionalInterface
public interface ValueResolver {

    Object resolve(DocumentNode node);
}
