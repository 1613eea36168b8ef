/*
 * Dialog-backed cell editor fixed to FieldType.BINARY that passes on the formatter used to render
 * the value in the cell.
 */
package t3.utils.docsview.extra.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.format.IdFormatter;

/**
 * Shows a BINARY value in the cell; its button opens the value dialog.
 */
public class BinaryCellEditor extends DialogValueCellEditor {

    public BinaryCellEditor(Composite parent, IdFormatter formatter) {
        super(parent, FieldType.BINARY, formatter);
    }
}
