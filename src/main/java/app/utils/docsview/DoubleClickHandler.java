/*
 * Double-click handler for the document tree, run through treeController.runAction. Only the first
 * selected element is acted on. If it has children, a double click toggles it: collapse shuts its
 * whole subtree and records the state, and expand opens one level and notifies the controller.
 * Columns are then auto-resized when the option is on. A LoadMoreNode fetches its next page, its
 * parent is refreshed, and its target is selected.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;

class DoubleClickHandler implements IDoubleClickListener {
	
	final DocumentTreeController treeController;

	DoubleClickHandler(DocumentTreeController treeController) {
		this.treeController = treeController;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		// An empty or missing selection makes the double click a no-op.
		if (selection == null || selection.isEmpty()) {
			return;
		}
		final Object firstElement = selection.getFirstElement();

		treeController.runAction(() -> {
			if (((ITreeContentProvider) treeController.treeViewer.getContentProvider()).hasChildren(firstElement)) {
				if (treeController.treeViewer.getExpandedState(firstElement)) {
					// -1 is JFace's all-levels value, so collapse closes every descendant, while
					// expand below opens only the direct children (level 1).
					treeController.treeViewer.collapseToLevel(firstElement, -1);
					// Any element with children must be a DocumentNode here, or this cast and the
					// one on expand throw.
					treeController.updateExpandedState((app.utils.document.DocumentNode) firstElement, false);
				} else {
					treeController.treeViewer.expandToLevel(firstElement, 1);
                    treeController.onNodeExpanded((app.utils.document.DocumentNode) firstElement);
				}
			}
			if (treeController.options.isAutoResizeEnabled()) {
				treeController.autoResizeColumns();
			}
			if (firstElement instanceof LoadMoreNode) {
				LoadMoreNode loadMoreNode = (LoadMoreNode) selection.getFirstElement();
				final app.utils.document.DocumentNode node = loadMoreNode.getSelectionTarget();
				// The target is captured before loadMore and selected; the controller keeps the
				// selection and reveals it once the page arrives. A null target leaves it unchanged.
				loadMoreNode.loadMore();
				// Refreshing the parent makes the rows added by loadMore appear in place of the
				// old node list.
				treeController.treeViewer.refresh(loadMoreNode.getParent());
				if (node != null) {
					treeController.treeViewer.setSelection(new StructuredSelection(node), true);
				}

			}
		});
	}

}
