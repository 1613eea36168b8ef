/*
 * Viewer filter that keeps only DocumentNode elements marked selected while the owner's
 * filterSelected flag is set, and passes every element otherwise.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentNode;

class SelectedDocumentFilter extends ViewerFilter
{
    final FieldNameLabelProvider owner;

    SelectedDocumentFilter(FieldNameLabelProvider owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        if (owner.filterSelected) {
            // While filtering is on, every element must be a DocumentNode, since any other type
            // fails the cast.
            DocumentNode node = (DocumentNode) element;
            return node.isSelected();
        }
        return true;
    }
}
