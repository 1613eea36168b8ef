/*
 * Turns a row's allowed field types into a read-only combo: getCellEditor fetches the types and
 * their labels, and getValue and setValue convert between a type and its combo index through the
 * same array. Subclasses read, label and store the chosen type.
 */
package t3.utils.aq;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;

/**
 * Edits a cell's field type in a read-only combo of the types that the row offers.
 */
public abstract class ComboBoxEditingSupport extends EditingSupport {

    /**
     * The types shown by the last editor built; getValue and setValue index into it, so they rely
     * on the editor having been built for the same row first.
     */
    private FieldType[] types = new FieldType[0];

    protected ComboBoxEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new editor is built each time editing starts, so each row shows its own types.
        types = getFieldTypes(element);
        return new ComboBoxCellEditor((Composite) getViewer().getControl(),
                Arrays.stream(types).map(this::getTypeLabel).toArray(String[]::new), SWT.READ_ONLY);
    }

    @Override
    protected Object getValue(Object element) {
        // A current type missing from the list selects the first entry, index 0, instead of -1.
        return Math.max(0, Arrays.asList(types).indexOf(getSelectedFieldType(element)));
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        // A combo index outside the array, such as -1, leaves the row unchanged.
        if (index >= 0 && index < types.length) {
            setSelectedFieldType(element, types[index]);
            // Refreshes the edited row in the viewer so its new label shows.
            getViewer().update(element, null);
        }
    }

    protected abstract String getTypeLabel(FieldType fieldType);

    protected abstract FieldType getSelectedFieldType(Object element);

    protected abstract void setSelectedFieldType(Object element, FieldType fieldType);

    protected abstract FieldType[] getFieldTypes(Object element);
}
