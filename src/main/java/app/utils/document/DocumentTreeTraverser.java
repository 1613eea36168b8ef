/*
 * Gives Guava's TreeTraverser each document node's children, so getDescendants can walk the
 * subtree.
 */
package app.utils.document;

import com.google.common.collect.TreeTraverser;

class DocumentTreeTraverser extends TreeTraverser {

	final DocumentNode node;

	DocumentTreeTraverser(DocumentNode node) {
		this.node = node;
	}

	public Iterable childrenOf(DocumentNode node) {
		return node.getChildren();
	}

	@Override
	public Iterable children(Object root) {
		return childrenOf((DocumentNode) root);
	}

}
