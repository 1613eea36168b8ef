/*
 * Cell editor that shows its value through the IdFormatter and edits it in the value dialog that
 * CellEditorFactory picks for the field type. runDialog seeds the dialog with the cell's current
 * value and returns the dialog's result only when the dialog closes with return code 0.
 */
package t3.utils.docsview.extra.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.document.FieldType;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.DialogCellEditorBase;
import t3.utils.docsview.editors.ValueDialog;
import t3.utils.format.IdFormatter;

/**
 * A cell that shows the value as text and edits it in the value dialog of its type.
 */
public class DialogValueCellEditor extends DialogCellEditorBase {

    private final FieldType type;
    private final IdFormatter formatter;

    public DialogValueCellEditor(Composite parent, FieldType type, IdFormatter formatter) {
        super(parent);
        this.type = type;
        this.formatter = formatter;
    }

    @Override
    protected Object runDialog(Control cbl) {
        // The dialog is parented on the shell of the clicked control and shares this cell's editor
        // context.
        ValueDialog dialog = CellEditorFactory.createValueDialog(type, cbl.getShell(), getEditorContext());
        dialog.setInitialValue(getValue());
        // null leaves the value as it was
        return dialog.open() == 0 ? dialog.getResult() : null;
    }

    @Override
    protected void updateContents(Object value) {
        // A null value stays null instead of being passed to the formatter.
        super.updateContents(value == null ? null : formatter.formatValue(value));
    }
}
