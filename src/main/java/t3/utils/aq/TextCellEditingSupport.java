/*
 * Shares one TextCellEditor, created on the viewer's control at construction, for every cell of
 * the column; editing is always allowed, and reading and storing values is left to subclasses.
 */
package t3.utils.aq;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a column's cells as plain text; subclasses read and store the value.
 */
public abstract class TextCellEditingSupport extends EditingSupport {

    private final TextCellEditor editor;

    protected TextCellEditingSupport(ColumnViewer viewer) {
        super(viewer);
        // The viewer's control must already exist here, because the editor is parented on it.
        this.editor = new TextCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }
}
