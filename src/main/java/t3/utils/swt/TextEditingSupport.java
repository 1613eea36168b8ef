/*
 * Gives a tree column one shared text cell editor; subclasses supply whether an element can be
 * edited and how its value is read and written.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Edits a tree column as plain text; subclasses say what can be edited and where the text goes.
 */
public abstract class TextEditingSupport extends EditingSupport {

    private final TextCellEditor editor;

    protected TextEditingSupport(TreeViewer viewer) {
        super(viewer);
        // The editor is created once on the viewer's tree and reused for every element that is
        // edited.
        editor = new TextCellEditor(viewer.getTree());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }
}
