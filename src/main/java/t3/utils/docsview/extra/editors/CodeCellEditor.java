/*
 * Dialog-backed cell editor fixed to FieldType.CODE; its button's dialog is chosen by that type
 * through CellEditorFactory.
 */
package t3.utils.docsview.extra.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.format.IdFormatter;

/**
 * Shows a CODE value in the cell; its button opens the value dialog.
 */
public class CodeCellEditor extends DialogValueCellEditor {

    public CodeCellEditor(Composite parent, IdFormatter formatter) {
        super(parent, FieldType.CODE, formatter);
    }
}
