/*
 * Supplies a viewer column's text: a DocumentNode shows its name, and any other element, null
 * included, shows an empty string.
 */
package t3.dataman.gui.reschema.merge;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentNode;

class DocumentNameProvider extends ColumnLabelProvider
{
    final FieldNameLabelProvider owner;

    DocumentNameProvider(FieldNameLabelProvider owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public String getText(Object element)
    {
        if (element instanceof DocumentNode) {
            DocumentNode node = (DocumentNode)element;
            return node.getName();
        }
        return "";
    }
}
